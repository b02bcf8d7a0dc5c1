/*
 * Plays phone state broadcasts at PhoneCallReceiver and inspects the call card it shows, which is
 * a Toast held by the receiver's static mThread. ring returns that Toast, or null when no thread
 * is running, and hangUp sends the idle state after every test so the thread ends. The helpers are
 * static so CustomizationTest and SettingsActivityTest can ring, read card text, end a call and
 * expire the trial the same way.
 */
package com.alvavel.callinfo.trial;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {

	/**
	 * Idling the main looper after the broadcast lets the receiver run before the caller inspects
	 * the result.
	 */
	static void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
	}

	/** Rings from the number and returns the call card, or null when none is shown. */
	static Toast ring(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		// The card belongs to the thread the receiver starts while the phone rings; no thread
		// means no card.
		return PhoneCallReceiver.mThread == null ? null : PhoneCallReceiver.mThread.mToast;
	}

	static String text(Toast card, int id) {
		return ((TextView) card.getView().findViewById(id)).getText().toString();
	}

	static void expireTrial() {
		// Moves the saved start back 4 days, 4 × 24 × 3600 × 1000 = 345,600,000 ms, which the
		// tests that call this treat as past the trial.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("date", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
	}

	@After
	public void hangUp() {
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	@Test
	public void ringingCallShowsTheSavedCardUntilIdle() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("view_text_color", Color.YELLOW).putInt("view_text_size", 24).putInt("yoffset", 120).commit();

		// Country code, spaces and punctuation must not hinder the lookup: the number still
		// resolves to the 212555 row.
		Toast card = ring("+1 (212) 555-0147");
		assertEquals("New York, NY", text(card, R.id.location));
		assertEquals("Example Mobile", text(card, R.id.carrier));
		TextView location = (TextView) card.getView().findViewById(R.id.location);
		assertEquals(Color.YELLOW, location.getCurrentTextColor());
		assertEquals(24f, location.getTextSize(), 0.01f);
		assertEquals(Gravity.TOP, card.getGravity());
		assertEquals(120, card.getYOffset());

		PhoneCallReceiver.ToastThread thread = PhoneCallReceiver.mThread;
		// Waits up to 100 × 50 ms, about 5 seconds, for the thread to show the card at least
		// twice, and the latest toast must be that same card object.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(50);
		}
		assertTrue(ShadowToast.shownToastCount() >= 2);
		assertSame(card, ShadowToast.getLatestToast());

		// The idle state must cancel the card and clear mThread; the thread then has to finish
		// within 5 seconds of joining.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertTrue(shadowOf(card).isCancelled());
		assertNull(PhoneCallReceiver.mThread);
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void unknownPrefixShowsUnknownLines() {
		Toast card = ring("999-555-0000");
		assertEquals("UNKNOWN LOCATION", text(card, R.id.location));
		assertEquals("UNKNOWN CARRIER", text(card, R.id.carrier));
	}

	@Test
	public void ringAfterTrialPostsNoticeInsteadOfCard() {
		expireTrial();
		// After the trial no thread starts, so ring returns null, and a notice is posted instead,
		// whose tap opens SettingsActivity.
		assertNull(ring("2125550147"));

		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(Notifier.NOTIFICATION_ID);
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(SettingsActivity.class.getName(), tap.getComponent().getClassName());
	}
}
