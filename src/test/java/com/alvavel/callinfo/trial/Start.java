/*
 * Drives the app end to end under Robolectric and prints what it shows: the settings screen's
 * preference titles as an indented tree, then the location and carrier text of the card raised for
 * one incoming call. It binds billing first, builds SettingsActivity through its lifecycle with
 * setup(), broadcasts a ringing phone-state change, then drains the main looper before reading the
 * card.
 */
package com.alvavel.callinfo.trial;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the launcher screen with the market stand-in
 * bound, then one ringing call from the number given as -Dnumber. Not a test: a plain test run
 * leaves it out; run it with mvn -q test -Dtest=Start -Dnumber=2125550147
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		new MarketBillingService().bind(app);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		printTitles(settings.getPreferenceScreen(), "");

		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ring.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ring.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, System.getProperty("number"));
		app.sendBroadcast(ring);
		// sendBroadcast only queues delivery on the main looper; idle() runs that queued work, so
		// the receiver has run and mThread is set before it is read below.
		shadowOf(getMainLooper()).idle();

		View card = PhoneCallReceiver.mThread.mToast.getView();
		System.out.println(((TextView) card.findViewById(R.id.location)).getText());
		System.out.println(((TextView) card.findViewById(R.id.carrier)).getText());
	}

	/**
	 * Walks depth first, adding two spaces of indent per level: a screen holding one category with
	 * one preference prints the category title, then the preference title after two spaces. An
	 * empty group prints nothing.
	 */
	private static void printTitles(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println(indent + preference.getTitle());
			if (preference instanceof PreferenceGroup) {
				printTitles((PreferenceGroup) preference, indent + "  ");
			}
		}
	}
}
