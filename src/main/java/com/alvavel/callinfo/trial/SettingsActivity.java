/*
 * Runs the settings screen and ties it to the trial license and in-app billing. onCreate loads the
 * preferences, creates a License, a BillingService bound to this activity and a BillingObserver
 * registered with ResponseHandler. It shows the trial-expired dialog if the license is invalid.
 * onResume enables the purchase and restore preferences or, once the license reports a purchase,
 * disables both. Purchase asks BillingService for the item and falls back to the market page.
 * Restore checks billing support, and the observer then restores transactions, records the restore
 * and disables the options when the item is purchased.
 */
package com.alvavel.callinfo.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.alvavel.callinfo.trial.billing.BillingService;
import com.alvavel.callinfo.trial.billing.PurchaseObserver;
import com.alvavel.callinfo.trial.billing.ResponseHandler;
import com.alvavel.callinfo.trial.util.ToastUtil;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity 
{
	private static final String TAG = "Callinfo";

	/**
	 * PRODUCT_ID and PAYLOAD are the two strings sent with every purchase request from
	 * handlePurchase.
	 */
	private static final String PRODUCT_ID = "com.alvavel.callinfo.license";
	private static final String PAYLOAD = "Premium";
	
	/**
	 * Ids passed to showDialog and mapped to title and message strings in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_TRIAL_EXPIRED_ID = 3;
	private BillingObserver mPurchaseObserver;
	private BillingService mBillingService;
	
	private License mLicense;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mLicense = new License(this.getApplicationContext());
        
        addPreferencesFromResource(R.xml.settings);
        
        // Created on the thread running onCreate, the main thread, and handed to the observer.
        Handler handler = new Handler();
        mPurchaseObserver = new BillingObserver(handler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Registration also happens in onStart, which pairs with the only unregister, in onStop.
        ResponseHandler.register(mPurchaseObserver);

        /*
         * Display an error to the user if the license check fails. 
         */
        
        if(!mLicense.isValid())
        {
        	// showDialog routes the id through onCreateDialog, which builds the dialog the first
        	// time it is shown.
        	showDialog(DIALOG_TRIAL_EXPIRED_ID);
        }
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    
    	// Checked on every resume, so coming back from a purchase refreshes which options are
    	// active.
    	if(mLicense.isPurchased())
    	{
    		/*
    		 * If the product has been purchased already remove the in-app purchase option
    		 */
    		
			disableLicenseOption();	
    	}
    	else
    	{
    		enableLicenseOption();
    	}
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        ResponseHandler.register(mPurchaseObserver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ResponseHandler.unregister(mPurchaseObserver);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        mBillingService.unbind();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) 
        {
            case DIALOG_CANNOT_CONNECT_ID:
                return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                
            case DIALOG_TRIAL_EXPIRED_ID:
                return createDialog(R.string.trial_expiration_title, R.string.trial_expiration_message);
        }
        
        // Any other id produces no dialog.
        return null;
    }
    
    private Dialog createDialog(int titleId, int messageId) 
    {
        // Placeholders in the help URL are filled from the device locale before it is parsed.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through OK, which has no listener and just
        // dismisses, or through Learn more.
        builder.setTitle(titleId)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() 
            {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                    startActivity(intent);
				}
                
            });
        return builder.create();
    }
    
    private void enableLicenseOption()
    {
    	// Listeners are set again on every resume; each call replaces the previous listener.
    	Preference restore_button = findPreference(getString(R.string.restore_key));
		restore_button.setEnabled(true);
		restore_button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			public boolean onPreferenceClick(Preference preference)
			{   	    
				handleRestore();
				
			    return true;
			}
		});

    	// Every "#" in the summary is replaced with the remaining trial days. For example, "# days
    	// left" with 5 days reads "5 days left".
    	String licenseMessage = getString(R.string.purchase_summary).replace("#", Integer.toString(mLicense.getTrialDaysLeft()));

    	Preference purchase_button = findPreference(getString(R.string.purchase_key));
		purchase_button.setEnabled(true);	
		purchase_button.setSummary(licenseMessage);
		purchase_button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			public boolean onPreferenceClick(Preference preference)
			{   	    
				handlePurchase();
				
			    return true;
			}
		});    	
    }
    
    private void disableLicenseOption()
    {
    	Preference purchase_button = findPreference(getString(R.string.purchase_key));
		purchase_button.setEnabled(false);
		
		Preference restore_button = findPreference(getString(R.string.restore_key));
		restore_button.setEnabled(false);
    }
    
    private void handlePurchase()
    {
		if(!mBillingService.requestPurchase(PRODUCT_ID, PAYLOAD))
		{
	        /*
	         * The purchase request could not be sent. Open the app page
	         * in the Android market instead.
	         */    
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.alvavel.callinfo"));
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	 	        
	        // If starting the market activity throws, for example when nothing handles the link,
	        // the cannot-connect dialog is shown.
	        try
	        {
	        	startActivity(intent);
	        }
	        catch(Exception e)
	        {
	        	showDialog(DIALOG_CANNOT_CONNECT_ID);
	        }
		}
    }
    
    private void handleRestore()
    {
    	// Only a false result shows the dialog. The restore itself starts in
    	// BillingObserver.onBillingSupported when that callback reports support.
    	if(!mBillingService.checkBillingSupported())
    	{
    		showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
    	}
    }
    
    /**
     * For example, with locale en_US, "%lang%_%region%" becomes "en_us". Strings with neither
     * placeholder are returned unchanged.
     */
    private String replaceLanguageAndRegion(String url) 
    {
        // Substitute language and or region if present in string
        if (url.contains("%lang%") || url.contains("%region%"))
        {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase());
            url = url.replace("%region%", locale.getCountry().toLowerCase());
        }
        return url;
    }
    
    /**
     * Receives billing results for this screen; each callback updates the preferences or the
     * License, or shows a toast.
     */
    private class BillingObserver extends PurchaseObserver 
    {        
        public BillingObserver(Handler handler) 
        {
            super(SettingsActivity.this,  handler);
        }
        
        @Override
        public void onBillingSupported(boolean supported) 
        {
            if (supported) 
            {
                // Reached after handleRestore's support check, so restoring begins only once
                // billing is confirmed.
                mBillingService.restoreTransactions();
                
                ToastUtil.longToast(getString(R.string.restoring_transactions), SettingsActivity.this);
            } 
        }
        
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) 
		{
			// Any other state leaves the options as they are. Disabling here matches what onResume
			// does once isPurchased is true.
			if(purchaseState == Consts.PurchaseState.PURCHASED)
			{
				disableLicenseOption();
			}
		}
		
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
        {        	
            // RESULT_OK only reports that the request was sent; ownership arrives separately
            // through onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
            	ToastUtil.longToast("Purchase was successfully sent to server", SettingsActivity.this);
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
            	ToastUtil.longToast("User canceled purchase", SettingsActivity.this);
            } 
            else 
            {
            	ToastUtil.longToast("Purchase failed", SettingsActivity.this);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                // Only a successful restore is recorded; any other response leaves the License
                // unchanged.
                mLicense.setBillingHistoryRestored();
            } 
        }
    }
}
