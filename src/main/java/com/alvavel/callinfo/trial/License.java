/*
 * Decides whether the app may run. A purchase recorded in PurchaseDatabase always allows it;
 * otherwise the trial must have days left and no marker file may exist on external storage. The
 * trial is counted from a first-launch time stored in the default preferences. Once the trial is
 * found expired the marker is created, so later checks fail even if the preferences are cleared.
 */
package com.alvavel.callinfo.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.alvavel.callinfo.trial.billing.PurchaseDatabase;

import java.io.File;
import java.io.IOException;

public class License {

	private static final int TRIAL_PERIOD = 3;
	private static final String DB_INITIALIZED = "db_initialized";
	private static String DATE_PREFERENCE = "date";
	private SharedPreferences mSharedPreferences;
	private Context mContext;

	public License(Context context) {
		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		// Records the first-launch time only when none is stored; the return value is ignored.
		isFirstLaunch();
	}

	private boolean isFirstLaunch() {
		if (!mSharedPreferences.contains(DATE_PREFERENCE)) {
			long date = System.currentTimeMillis();
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putLong(DATE_PREFERENCE, date);
			editor.commit();
			return true;
		}
		return false;
	}

	public boolean isBillingHistoryRestored() {
		return this.mSharedPreferences.getBoolean(DB_INITIALIZED, false);
	}

	public void setBillingHistoryRestored() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean(DB_INITIALIZED, true);
		edit.commit();
	}

	private boolean doesHiddenFileExist() {
		File root = Environment.getExternalStorageDirectory();
		File file = new File(root, ".callinfo");
		return file.exists();
	}

	private void createHiddenFile() {
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canWrite()) {
				File file = new File(root, ".callinfo");
				file.createNewFile();
			}
		} catch (IOException e) {
			// do nothing
		}
	}

	public boolean isValid() {
		if (!isPurchased()) {
			if (doesHiddenFileExist()) {
				return false;
			} else {
				if (!isTrialValid()) {
					// create hidden file
					createHiddenFile();
					return false;
				}
			}
		}
		return true;
	}

	public int getTrialDaysLeft() {
		long now = System.currentTimeMillis();
		// With no stored date the default is now, giving zero elapsed days and the full trial.
		long time = mSharedPreferences.getLong(DATE_PREFERENCE, now);
		int days = 0;
		if (time != 0) {
			// Whole days elapsed are subtracted from TRIAL_PERIOD and floored at zero: 50 hours
			// gives 2 days, so 1 day is left; 80 hours gives 3 days, so 0 are left.
			int seconds = (int) ((now - time) / 1000);
			int minutes = seconds / 60;
			int hours = minutes / 60;
			days = hours / 24;
			days = TRIAL_PERIOD - days;
			days = Math.max(0, days);
		}
		return days;
	}

	public boolean isTrialValid() {
		int daysLeft = getTrialDaysLeft();
		boolean isValid = daysLeft > 0;
		return isValid;
	}

	public boolean isPurchased() {
		// Purchased means the purchase query returns at least one row.
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		Cursor cursor = db.queryAllPurchasedItems();
		boolean bol = cursor.moveToFirst();
		cursor.close();
		db.close();
		return bol;
	}

}
