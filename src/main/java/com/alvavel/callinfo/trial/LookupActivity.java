/*
 * Looks up a dialled number against CallInfoProvider and lists the matching exchange rows with
 * city, state and carrier. A search intent, arriving at creation or through onNewIntent, is
 * reduced to digits and queried on a SearchThread. The thread hands mHandler the cursor, or null
 * on an empty query or any exception. The handler installs a ResultAdapter, hides the progress
 * bar, retitles the activity with the query and shows a count toast.
 */
package com.alvavel.callinfo.trial;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class LookupActivity extends ListActivity {

	ProgressBar mProgressBar;

	/**
	 * Built on the activity's thread, so the list, progress bar and title are changed only here,
	 * never from SearchThread.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int num = 0;
			if (msg != null) {
				Cursor cursor = (Cursor) msg.obj;
				ResultAdapter adapter = new ResultAdapter(LookupActivity.this, cursor);
				LookupActivity.this.setListAdapter(adapter);
				num = adapter.getCount();
			}

			// hide progress bar
			LookupActivity.this.mProgressBar.setVisibility(View.GONE);

			// The title uses the intent's "query" extra, which onNewIntent keeps current through
			// setIntent.
			String query = LookupActivity.this.getIntent().getStringExtra("query");
			// Counts of 0 and 1 both use the single-result strings; only 2 or more use the
			// multiple ones.
			String title = num + " " + LookupActivity.this.getString(num > 1 ? R.string.search_result_multiple : R.string.search_result_single) + " '" + query + "'";
			LookupActivity.this.setTitle(title);
			String message = num + " " + LookupActivity.this.getString(num > 1 ? R.string.search_complete_multiple : R.string.search_complete_single);
			Toast toast = Toast.makeText(LookupActivity.this, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

	};

	/*
	 * (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lookup_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search_menu_item:
			onSearchRequested();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Opens the search UI for every intent, including ones that are not searches.
		onSearchRequested();

		// get the intent, verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doSearch(query);
		}
	}

	private void doSearch(String query) {
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// The search dialog is closed and the progress bar shown before the background query
		// starts; the handler hides it again.
		searchManager.stopSearch();
		mProgressBar.setVisibility(View.VISIBLE);
		(new SearchThread(getApplicationContext(), mHandler, query)).start();
	}

	public class SearchThread extends Thread {

		String _text;
		Handler _handler;
		Context _context;

		public SearchThread(Context context, Handler handler, String text) {
			_handler = handler;
			_context = context;
			_text = text;
		}

		@Override
		public void run() {
			try {
				if (TextUtils.isEmpty(_text)) {
					sendMessage(null);
				} else {
					// Keeps digits only, so "+1 (212) 555-0199" becomes "12125550199".
					_text = _text.replaceAll("[^\\d]", "");
					Cursor cursor;
					if (_text.length() > 6) {
						// Longer inputs are looked up by the six digits before the last four of a
						// ten-digit number. "12125550199" has length 11, so index is 1 and the id
						// is 212555. With 7 to 9 digits index is 0 and the first six digits are
						// used.
						int index = Math.max(0, _text.length() - 10);
						String npanxx = _text.substring(index, index + 6);
						long npanxx_id = Long.parseLong(npanxx);
						Uri uri = ContentUris.withAppendedId(CallInfoProvider.CONTENT_URI, npanxx_id);
						cursor = LookupActivity.this.managedQuery(uri, null, null, null, null);
					} else {
						// Six digits or fewer are treated as a prefix, so "2125" matches every id
						// starting with 2125.
						String selection = CallInfoProvider.ID + " LIKE ?";
						String[] selectionArgs = { _text + "%" };
						cursor = LookupActivity.this.managedQuery(CallInfoProvider.CONTENT_URI, null, selection, selectionArgs, null);
					}
					sendMessage(cursor);
				}
			} catch (Exception e) {
				sendMessage(null);
			}
		}

		private void sendMessage(Object obj) {
			Message msg = _handler.obtainMessage();
			msg.obj = obj;
			_handler.sendMessage(msg);
		}

	}

	class ResultAdapter extends CursorAdapter {

		public ResultAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each row shows the _id as header, "city, state" as the first line and the carrier as
			// the second.
			String number = cursor.getString(cursor.getColumnIndex(CallInfoProvider.ID));
			String city = cursor.getString(cursor.getColumnIndex(CallInfoProvider.CITY));
			String state = cursor.getString(cursor.getColumnIndex(CallInfoProvider.STATE));
			String location = city + ", " + state;
			String carrier = cursor.getString(cursor.getColumnIndex(CallInfoProvider.CARRIER));

			TextView header = (TextView) view.findViewById(R.id.header);
			TextView line1 = (TextView) view.findViewById(android.R.id.title);
			TextView line2 = (TextView) view.findViewById(android.R.id.summary);

			header.setText(number);
			line1.setText(location);
			line2.setText(carrier);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(R.layout.three_line_list_item, parent, false);
			// CursorAdapter also calls bindView after newView, so this first binding is repeated.
			bindView(view, context, cursor);
			return view;
		}

	}

}
