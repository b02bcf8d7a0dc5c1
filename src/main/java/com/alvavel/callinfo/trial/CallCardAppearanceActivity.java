/*
 * Shows the call-card appearance settings loaded from an XML resource. It keeps the summary of the
 * view_background checkbox in step with the checkbox value: once at creation from the stored
 * preference, then on every toggle through a change listener.
 */
package com.alvavel.callinfo.trial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class CallCardAppearanceActivity extends PreferenceActivity {

	private CheckBoxPreference preference;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.call_card_appearance);

		this.preference = (CheckBoxPreference) findPreference("view_background");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (preference.getKey().equalsIgnoreCase("view_background")) {
					updateBackgroundSummary((Boolean) newValue);
				}

				// Returning true accepts the change, so the new checkbox state is kept.
				return true;
			}
		});

		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		// An unset preference counts as on, so a fresh install shows the first summary string.
		boolean isChecked = prefs.getBoolean("view_background", true);
		updateBackgroundSummary(isChecked);
	}

	private void updateBackgroundSummary(boolean on) {
		String s = on ? this.getString(R.string.view_background_summary_1) : this.getString(R.string.view_background_summary_2);
		preference.setSummary(s);
	}

}
