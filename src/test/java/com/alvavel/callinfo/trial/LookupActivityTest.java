/*
 * Runs LookupActivity through ACTION_SEARCH intents and reads the list, title and toast it
 * produces. The search helper waits for the background lookup to end by polling the progress bar.
 * The row helper renders each list row as header, title and summary joined by " | ". A shadow of
 * SearchManager counts search box requests so that the menu item can be checked.
 */
package com.alvavel.callinfo.trial;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LookupActivityTest.SearchBox.class)
public class LookupActivityTest {

	/** Counts the requests for the search box, which Robolectric does not show. */
	@Implements(SearchManager.class)
	public static class SearchBox extends ShadowSearchManager {
		/**
		 * Static and never reset, so the test compares against the count taken before the click
		 * rather than against zero.
		 */
		static int sRequests;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			sRequests++;
		}
	}

	private LookupActivity search(String query) throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		LookupActivity activity = Robolectric.buildActivity(LookupActivity.class, intent).setup().get();
		// Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper on each turn so
		// the lookup's result can reach the screen; a hidden progress bar (GONE) means the list is
		// final.
		for (int i = 0; i < 250 && activity.mProgressBar.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(View.GONE, activity.mProgressBar.getVisibility());
		return activity;
	}

	/**
	 * A fresh view for the position, so the text comes straight from the adapter's binding.
	 */
	private String row(LookupActivity activity, int position) {
		View item = activity.getListAdapter().getView(position, null, activity.getListView());
		return ((TextView) item.findViewById(R.id.header)).getText() + " | "
				+ ((TextView) item.findViewById(android.R.id.title)).getText() + " | "
				+ ((TextView) item.findViewById(android.R.id.summary)).getText();
	}

	@Test
	public void fullNumberListsItsRow() throws Exception {
		// Punctuation and spaces are ignored: the full number finds only the 212555 row, and the
		// title repeats the query as typed.
		LookupActivity activity = search("(212) 555-0147");
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals("212555 | New York, NY | Example Mobile", row(activity, 0));
		assertEquals("1 result for '(212) 555-0147'", activity.getTitle().toString());
		assertEquals("1 number found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prefixListsEveryRowStartingWithIt() throws Exception {
		// A short prefix matches every row starting with it; three matches give plural wording in
		// both the title and the toast.
		LookupActivity activity = search("31");
		ListAdapter rows = activity.getListAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("312556 | Chicago, IL | Sample Telephone", row(activity, 0));
		assertEquals("3 results for '31'", activity.getTitle().toString());
		assertEquals("3 numbers found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyQueryFindsNothing() throws Exception {
		// An empty query gives no rows, and the toast for zero uses the wording pinned here.
		LookupActivity activity = search("");
		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals("0 number found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMenuItemOpensTheSearchBox() throws Exception {
		LookupActivity activity = search("");
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Search", menu.findItem(R.id.search_menu_item).getTitle().toString());
		// Read before the click because earlier tests may already have counted requests.
		int before = SearchBox.sRequests;
		activity.onOptionsItemSelected(menu.findItem(R.id.search_menu_item));
		assertEquals(before + 1, SearchBox.sRequests);
	}
}
