/*
 * Opens SettingsActivity under Robolectric and drives its preferences through the trial, purchase
 * and restore flows. A MarketBillingService is bound before each test; the tests show it answers a
 * purchase with a cancel unless sellPurchases is called first. Outcomes are read from toasts,
 * dialog titles, started intents, whether the preferences are enabled, and the state License
 * reports. One test makes the bind action unbindable, which leaves the screen with no billing
 * service.
 */
package com.alvavel.callinfo.trial;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Answers the billing requests that the screen's BillingService sends during each test.
	 */
	private final MarketBillingService market = new MarketBillingService();
	private SettingsActivity activity;

	@Before
	public void bindMarket() {
		market.bind(app);
	}

	@After
	public void hangUp() {
		PhoneCallReceiverTest.phoneState("IDLE", null);
	}

	private SettingsActivity open() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		return activity;
	}

	private Preference preference(int keyId) {
		return activity.findPreference(activity.getString(keyId));
	}

	private void click(int keyId) {
		preference(keyId).performClick(activity.getPreferenceScreen());
		shadowOf(getMainLooper()).idle();
	}

	private String shadowTitle(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void withinTrialShowsDaysLeftAndOpensTheScreens() {
		open();
		// With no saved start date the summary counts 3 days left, and no expiry dialog opens.
		assertEquals("Trial: 3 days left. Buy the licence to keep the call card.", preference(R.string.purchase_key).getSummary());
		assertTrue(preference(R.string.purchase_key).isEnabled());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		int[] keys = { R.string.lookup_key, R.string.call_card_appearance_key, R.string.view_position_key };
		Class<?>[] screens = { LookupActivity.class, CallCardAppearanceActivity.class, PositionPickerActivity.class };
		// The two arrays pair by index: each key's click must start its screen, and
		// resolveActivity must find that screen declared.
		for (int i = 0; i < keys.length; i++) {
			click(keys[i]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void afterTrialTheExpiryDialogLinksToHelp() {
		PhoneCallReceiverTest.expireTrial();
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Trial expired", shadowTitle(dialog));
		// The negative button of the expiry dialog must start an ACTION_VIEW intent for the help
		// page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://support.google.com/googleplay/?hl=en&gl=us", help.getDataString());
	}

	@Test
	public void purchaseTheMarketCancelsLeavesTheTrial() {
		open();
		click(R.string.purchase_key);
		// A cancelled purchase leaves both buttons enabled and no licence recorded.
		assertEquals("User canceled purchase", ShadowToast.getTextOfLatestToast());
		assertTrue(preference(R.string.purchase_key).isEnabled());
		assertTrue(preference(R.string.restore_key).isEnabled());
		assertFalse(new License(app).isPurchased());
	}

	@Test
	public void soldPurchaseRecordsTheLicence() {
		market.sellPurchases();
		open();
		click(R.string.purchase_key);
		assertEquals("Purchase was successfully sent to server", ShadowToast.getTextOfLatestToast());
		// After a sale both buttons are disabled and License reports the licence owned.
		assertFalse(preference(R.string.purchase_key).isEnabled());
		assertFalse(preference(R.string.restore_key).isEnabled());
		assertTrue(new License(app).isPurchased());

		// An owned licence outranks an expired trial: the card still shows.
		PhoneCallReceiverTest.expireTrial();
		assertEquals("New York, NY", PhoneCallReceiverTest.text(PhoneCallReceiverTest.ring("2125550147"), R.id.location));
	}

	@Test
	public void restoreRecordsTheRestoredHistory() {
		open();
		click(R.string.restore_key);
		assertEquals(activity.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		// Restoring marks the history as restored, and the empty history leaves the licence
		// unbought.
		assertTrue(new License(app).isBillingHistoryRestored());
		assertFalse(new License(app).isPurchased());
	}

	@Test
	public void withoutTheMarketPurchaseOpensItsLinkAndRestoreIsRefused() {
		// Binding now fails, so the purchase click opens the market listing intent instead of
		// sending a request.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		open();
		click(R.string.purchase_key);
		assertEquals("market://details?id=com.alvavel.callinfo", shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checking on, the listing intent cannot be resolved, so the screen falls
		// back to the Cannot connect dialog.
		shadowOf(app).checkActivities(true);
		click(R.string.purchase_key);
		assertEquals("Cannot connect", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));

		click(R.string.restore_key);
		assertEquals("Purchases unavailable", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));
		// A refused restore must not mark the billing history as restored.
		assertFalse(new License(app).isBillingHistoryRestored());
	}
}
