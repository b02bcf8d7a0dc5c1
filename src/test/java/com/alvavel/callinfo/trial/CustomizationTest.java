/*
 * Drives the call card appearance screen and the position picker the way a user would, then rings
 * a number to check that the card reads what they saved. Each screen writes to the default shared
 * preferences under keys such as view_background, yoffset and call_screen_type.
 * PhoneCallReceiverTest.ring then builds the card from those preferences. The card thread started
 * by ring is stopped after every test.
 */
package com.alvavel.callinfo.trial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The call card appearance and view position screens, and the card that reads what they save. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * "IDLE" is the platform's idle phone state value, so this ends any card left showing by ring.
	 */
	@After
	public void hangUp() {
		PhoneCallReceiverTest.phoneState("IDLE", null);
	}

	@Test
	public void viewBackgroundSwapsSummaryAndTheCardBackground() {
		CallCardAppearanceActivity activity = Robolectric.buildActivity(CallCardAppearanceActivity.class).setup().get();
		CheckBoxPreference background = (CheckBoxPreference) activity.findPreference("view_background");
		assertTrue(background.isChecked());
		assertEquals(activity.getString(R.string.view_background_summary_1), background.getSummary());

		// Unchecking the box saves false and switches the summary to the second text.
		background.performClick(activity.getPreferenceScreen());
		assertFalse(prefs.getBoolean("view_background", true));
		assertEquals(activity.getString(R.string.view_background_summary_2), background.getSummary());

		// With the background off, the card must use the opaque background drawable.
		Toast card = PhoneCallReceiverTest.ring("2125550147");
		assertEquals(R.drawable.toast_opaque_background, shadowOf(card.getView().getBackground()).getCreatedFromResId());
	}

	/**
	 * Dispatches a single touch event at x 10 and the given y, then idles the main looper so any
	 * work the picker posts runs before the next step.
	 */
	private void touch(PositionPickerActivity activity, int action, float y) {
		long now = SystemClock.uptimeMillis();
		activity.pawn.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void draggedCardPositionIsSavedAndUsedByTheCard() {
		PositionPickerActivity activity = Robolectric.buildActivity(PositionPickerActivity.class).setup().get();
		touch(activity, MotionEvent.ACTION_DOWN, 300);
		touch(activity, MotionEvent.ACTION_MOVE, 400);
		touch(activity, MotionEvent.ACTION_UP, 400);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.pawn.getLayoutParams();
		// The card's top edge sits one card height above the finger: with a card 50 high, a
		// release at 400 gives a top margin of 350.
		assertEquals(400 - activity.pawn.getHeight(), params.topMargin);
		int saved = prefs.getInt("yoffset", -1);
		assertEquals(params.topMargin, saved);
		assertEquals(activity.getString(R.string.position_saved), ShadowToast.getTextOfLatestToast());

		// The card rung afterwards must use the saved offset as its y offset.
		assertEquals(saved, PhoneCallReceiverTest.ring("2125550147").getYOffset());
	}

	@Test
	public void screenTypeDialogSwapsThePicture() {
		PositionPickerActivity activity = Robolectric.buildActivity(PositionPickerActivity.class).setup().get();
		assertEquals(R.drawable.gingerbread_callscreen, shadowOf(activity.screen.getDrawable()).getCreatedFromResId());

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.screen_change_menu_item));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists four screen types; choosing index 3 shows the ics picture, saves 3 and
		// closes the dialog.
		assertEquals(4, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(3);

		assertEquals(R.drawable.ics_callscreen, shadowOf(activity.screen.getDrawable()).getCreatedFromResId());
		assertEquals(3, prefs.getInt("call_screen_type", -1));
		assertFalse(dialog.isShowing());
	}
}
