/*
 * Shows a caller-information toast while the phone rings and hides it when the call state changes.
 * onReceive reloads the display preferences and reads the phone state. On ringing, it checks the
 * License, inflates the toast layout and fills it with the city, state and carrier that
 * CallInfoProvider returns for the caller's number. It then hands the view to a ToastThread that
 * re-shows the toast until it is cancelled. The thread sits in a static field, so a later
 * broadcast can swap its view or stop it. An invalid license posts a notification that opens
 * SettingsActivity instead.
 */
package com.alvavel.callinfo.trial;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PhoneCallReceiver extends BroadcastReceiver 
{
	public static final String TAG = "PhoneCallReceiver";
	/**
	 * Passed to Toast.setDuration in createToast. Apart from this, ToastThread keeps calling show
	 * every 1850 ms until cancel is called.
	 */
	public static final int TOAST_DURATION = 60000;
	
	public Context mContext;

	private int mTextSize;
	private int mTextColor;
	private int mVerticalPosition;
	private boolean mTransparent;
	
	/**
	 * Static so it persists between onReceive calls on different receiver instances; null means no
	 * toast thread is running.
	 */
	public static ToastThread mThread;

	 @Override
	 public void onReceive(Context context, Intent intent) 
	 {
		 // Stored first because init, createView and bindView all reach the context through
		 // mContext.
		 mContext = context;
		 init();
		 handleIntent(intent);
     }

	 private void handleIntent(Intent intent)
	 {
		 String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		 
		 // Only the ringing state starts the display; any other state, such as answered or idle,
		 // goes to dismissToast.
		 if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING))
		 {
			try 
			{
				License manager = new License(mContext);
				
				if(manager.isValid())
				{
					init();
					
					View view = createView();
					bindView(view, intent);
					showToast(view);
				}
				else
				{
					Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
				
					String expandedText = mContext.getString(R.string.trial_expiration_title);
					Notifier.fireNotification(mContext, expandedText, settingsIntent);
				}
			} 
			catch (SQLException e)
			{
				// A failed provider query is only logged, and no toast is shown for this call.
				Log.e(TAG, e.getMessage());
			}
			catch (Exception e)
			{
				// Other failures, including a NumberFormatException from bindView, are printed and
				// also leave the toast unshown.
				e.printStackTrace();
			}
		 }
		 else
		 {
			dismissToast();
		 }
	 }
	 
	 private void init()
	 {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// Until the user saves settings, the toast uses a transparent background, white 18 sp text
		// and an offset of 270 px from the top.
		mTransparent = prefs.getBoolean("view_background", true);
		mTextColor = prefs.getInt("view_text_color", Color.WHITE);
		mTextSize = prefs.getInt("view_text_size", 18);
		mVerticalPosition = prefs.getInt("yoffset", 270);
	 }
	 
	 private View createView() throws Exception
	 {
		LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	LinearLayout view = (LinearLayout)li.inflate(R.layout.toast_layout, null);
	 	
	 	// With transparency on, the layout keeps its own background; otherwise the opaque drawable
	 	// replaces it.
	 	if(!mTransparent)
	 	{
	 		view.setBackgroundResource(R.drawable.toast_opaque_background);
	 	}
	 	
	 	return view;
	 }
	 
	 private void bindView(View view, Intent intent)
	 {
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
		// A withheld or empty number leaves the layout's own text and styling untouched.
		if(!TextUtils.isEmpty(number))
		{
			String strLocation = "UNKNOWN LOCATION";
			String strCarrier = "UNKNOWN CARRIER";

			/* Strip any non-numeric characters */
			number = number.replaceAll("[^\\d]", "");
			
			// Only the last ten digits are used. For example, "+1 (555) 123-4567" strips to
			// "15551234567", which is eleven digits, so index is 1 and the tail is "5551234567".
			int index = Math.max(0, number.length() - 10);

			// The first six of those ten digits (all of them when fewer) form the lookup key.
			// Continuing the example, this gives "555123" and row id 555123.
			String npanxx = number.substring(index, Math.min(index + 6, number.length()));

			// If stripping left no digits, npanxx is empty, parseLong throws and handleIntent's
			// catch stops the toast.
			long npanxx_id = Long.parseLong(npanxx);

			Uri uri = ContentUris.withAppendedId(CallInfoProvider.CONTENT_URI, npanxx_id);

			Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

			// With no matching row, the "UNKNOWN" placeholders stay in place.
			if(cursor.moveToFirst())
			{
				int cityIndex = cursor.getColumnIndex("city");
				int stateIndex = cursor.getColumnIndex("state");
				int carrierIndex = cursor.getColumnIndex("carrier");

				String city = cursor.getString(cityIndex);
				String state = cursor.getString(stateIndex);
				
				strLocation = city + ", " + state;
				strCarrier = cursor.getString(carrierIndex);
			}
			
			cursor.close();
			
			TextView location = (TextView)view.findViewById(R.id.location);
			TextView carrier = (TextView)view.findViewById(R.id.carrier);
			
			location.setTextColor(mTextColor);
			location.setTextSize(mTextSize);
			
			carrier.setTextColor(mTextColor);
			carrier.setTextSize(mTextSize);
			
			location.setText(strLocation);
			carrier.setText(strCarrier);
		}
	 }
	 
	 private Toast createToast(Context context, View view)
	 {
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, mVerticalPosition); /* Vertical offset taken from the saved preference */
		toast.setDuration(TOAST_DURATION);
		toast.setView(view);
		
		return toast;
	 }
	 
	 private void showToast(View view)
	 {
		// The first ringing broadcast builds the toast and starts the thread. A repeat while it
		// runs only swaps the view, so the toast keeps its original gravity and offset.
		if(mThread == null)
		{
			Toast toast = createToast(mContext, view);
			mThread = new ToastThread(toast);
			mThread.start();
		}
		else
		{
			mThread.setToastView(view);
		}
	 }
	 
	 private void dismissToast()
	 {
		if(mThread != null)
		{
			mThread.cancel();
		}
		
		// Cleared even when already null, so the next ringing broadcast creates a new toast and
		// thread.
		mThread = null;
	 }
	 
	 /**
	  * Keeps a toast on screen by calling show repeatedly from a background thread until cancel
	  * sets the stop flag.
	  */
	 class ToastThread extends Thread
	 {
		 Toast mToast;
		 /**
		  * volatile so the flag written by cancel on the receiver's thread is seen by the loop.
		  */
		 volatile boolean mStop = false;
		 /**
		  * Makes show and setView, which run on different threads, take turns on mToast.
		  */
		 final Object lock = new Object();
		 
		 public ToastThread(Toast toast)
		 {
			 mToast = toast;
		 }
		 
		 @Override
		 public void run()
		 {
			while(!mStop)
			{
				synchronized(lock)
				{
					mToast.show();
				}
				
				try
				{
					// An interrupt only cuts the sleep short; the loop then re-checks mStop.
					sleep(1850);
				} 
				catch (InterruptedException e){}
			}
		 }
		 
		 public void cancel()
		 {
			 if(mToast != null)
			 {
				 // The loop exits at its next check of mStop, after the current sleep;
				 // mToast.cancel hides the toast that is showing now.
				 mStop = true;
				 mToast.cancel();
			 }
		 }
		 
		 public void setToastView(View view)
		 {
			synchronized(lock)
			{
				if(mToast != null)
				{	 
					mToast.setView(view);
				}
			}
		 }
	 }
}
