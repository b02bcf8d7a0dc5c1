/*
 * Lets the user choose where the incoming-call toast appears by dragging a copy of its layout over
 * a picture of a call screen. onCreate forces full-screen portrait and loads the saved "yoffset"
 * value into the copy's top margin. PhoneCallReceiver reads this same preference as the toast's
 * vertical offset. Dragging moves the copy, and releasing it calls save, which stores the copy's
 * top edge. The options menu opens a dialog that swaps the background picture through
 * changeBackground, which also persists the choice under "call_screen_type".
 */
package com.alvavel.callinfo.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PositionPickerActivity extends Activity
{
	public ImageView	screen;
	public LinearLayout pawn;
	
	private SharedPreferences mPreferences;
	
	private static String YOFFSET_PREFERENCE	= "yoffset";
	private static String SCREEN_PREFERENCE 	= "call_screen_type";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		
		/* Sets the screen to full screen and hides the title at the top of the activity */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenHeight =  display.getHeight();
		
		// For example, on an 800 px tall display with nothing saved, the copy starts 600 px down.
		int topMargin = mPreferences.getInt(YOFFSET_PREFERENCE, (int) (screenHeight * 0.75f)); /* Positions toast three quarters down the screen by default */
		// With nothing stored, type 2 selects the gingerbread picture.
		int screenType = mPreferences.getInt(SCREEN_PREFERENCE, 2);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /* Forces portrait orientation */
		
		setContentView(R.layout.position_picker_layout); /* Set the content of the activity */

		screen = (ImageView) findViewById(R.id.call_screen_background);
		// Called with the stored type, which also writes that same value back.
		changeBackground(screenType);
        
        pawn = (LinearLayout)findViewById(R.id.toast_layout_root);
        
		FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)pawn.getLayoutParams();
		// The params object is changed in place before the first layout pass, so no
		// setLayoutParams call is needed here.
		par.topMargin = topMargin;

        pawn.setOnTouchListener(dragListener);		
        
        displayMessage(getString(R.string.adjust_view_instruction), Toast.LENGTH_LONG);
	}
	
	private void changeBackground(int index)
	{
		if(screen != null)
		{
			/* The call screen selection is tracked by an int pref. The constants meaning are contained in an array of strings in the arrays.xml file. */
			switch(index)
			{
				// Types 0 and 1 share the same picture. Any index outside 0 to 3 falls back to
				// gingerbread, though the raw index is still saved below.
				case 0:
					screen.setImageResource(R.drawable.froyo_callscreen);
					break;
				case 1:
					screen.setImageResource(R.drawable.froyo_callscreen);
					break;
				case 2:
					screen.setImageResource(R.drawable.gingerbread_callscreen);
					break;
				case 3:
					screen.setImageResource(R.drawable.ics_callscreen);
					break;
				default:
					screen.setImageResource(R.drawable.gingerbread_callscreen);
					break;
			}
			
			// Persisting here lets showDialog preselect the current choice next time.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(SCREEN_PREFERENCE, index);
			editor.commit();
		}
	}
	
	private void showDialog()
	{
		int type = mPreferences.getInt(SCREEN_PREFERENCE, 2);
		
		CharSequence[] screen_type = getResources().getStringArray(R.array.screen_types);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.screen_type_title);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			} 
		});
		
		GetSelectedItem listener = new GetSelectedItem();
		// The stored type is preselected. GetSelectedItem applies a choice and closes the dialog
		// on the first tap, so Cancel is only for leaving without choosing.
		builder.setSingleChoiceItems(screen_type, type, listener);
		
		AlertDialog alert = builder.create();
		alert.show();	 	
	}
	
	class GetSelectedItem implements DialogInterface.OnClickListener
	{
	   public void onClick(DialogInterface dialogInterface, int i) 
	   {   
		 changeBackground(i);
		 
		 dialogInterface.cancel();
	   }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.change_call_screen_menu, menu);
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {    
    	switch(item.getItemId())
    	{
    	case R.id.screen_change_menu_item:
    		showDialog();
    		break;
    	}
    	
		// The base result is returned even after the dialog is shown.
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * Touch handling for the toast copy. During a move and on release, the top margin is set so
     * the copy's bottom edge sits at the finger's screen Y.
     */
    View.OnTouchListener dragListener = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View v, MotionEvent event)
	    {
	    	int id = v.getId();
	        switch (id)
	    	{
	        	case R.id.toast_layout_root:
	        	{
	    	        FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)v.getLayoutParams();
	        		
	        		switch(event.getAction())
	        		{
	        			case MotionEvent.ACTION_DOWN:
	        				// Re-applies the unchanged params at touch-down. Returning true below
	        				// claims the gesture, so MOVE and UP events keep arriving.
	        				v.setLayoutParams(par);
	        			    break;
	        			    
	        			case MotionEvent.ACTION_UP:
	        				// For example, releasing at raw Y 500 on an 80 px tall view sets the
	        				// top margin to 420 before save runs.
	        				par.topMargin=(int)event.getRawY()-v.getHeight();
	        				v.setLayoutParams(par);
	        				save();
	        			    break;
	        			    
	        			case MotionEvent.ACTION_MOVE:
	        				par.topMargin=(int)event.getRawY()-v.getHeight();
	        				v.setLayoutParams(par);
	        			    break;
	        		}
	        	}
	    	}
	        return true;
	    }
    };
    
    /**
     * Stores the copy's top edge under "yoffset" with commit, which writes synchronously, so the
     * value is saved before the confirmation appears.
     */
    public void save()
    {
    	// Continuing the example, top 420 is stored.
    	int yOffset = pawn.getTop();
    	
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt(YOFFSET_PREFERENCE, yOffset);
    	editor.commit();
    	 
    	displayMessage(getString(R.string.position_saved), Toast.LENGTH_SHORT);
    }
    
    public void displayMessage(String message, int duration)
    {
    	Toast msg = Toast.makeText(this, message, duration);
    	// Top gravity with zero offset pins the instruction and confirmation messages to the top
    	// edge.
    	msg.setGravity(Gravity.TOP, 0, 0);
    	msg.show();
    }
}
