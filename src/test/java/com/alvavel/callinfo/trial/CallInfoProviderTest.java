/*
 * Exercises CallInfoProvider through the application's ContentResolver, checking it against the
 * preset rows: a single row by id, LIKE prefixes over all rows, the row count, and insert, update
 * and delete by row or by selection. It also checks the MIME types for the collection and a single
 * row, and that an unknown path is refused.
 */
package com.alvavel.callinfo.trial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CallInfoProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri row(long npanxx) {
		return ContentUris.withAppendedId(CallInfoProvider.CONTENT_URI, npanxx);
	}

	/**
	 * Joins the _id values in cursor order with spaces, dropping the last space. The helper closes
	 * the cursor, and an empty cursor gives "".
	 */
	private String ids(Cursor cursor) {
		StringBuilder ids = new StringBuilder();
		while (cursor.moveToNext()) {
			ids.append(cursor.getLong(cursor.getColumnIndex(CallInfoProvider.ID))).append(' ');
		}
		cursor.close();
		return ids.toString().trim();
	}

	@Test
	public void queriesOneRowOrAPrefixOfAllRows() {
		Cursor one = resolver.query(row(312556), null, null, null, null);
		assertTrue(one.moveToFirst());
		assertEquals("Chicago", one.getString(one.getColumnIndex(CallInfoProvider.CITY)));
		assertEquals("IL", one.getString(one.getColumnIndex(CallInfoProvider.STATE)));
		assertEquals("Sample Telephone", one.getString(one.getColumnIndex(CallInfoProvider.CARRIER)));
		one.close();

		// The expected order, 212557 before 212555, shows that a query without a sort order
		// returns ids in descending order.
		assertEquals("212557 212556 212555", ids(resolver.query(CallInfoProvider.CONTENT_URI, null,
				CallInfoProvider.ID + " LIKE ?", new String[] { "212%" }, null)));
		assertEquals(12, resolver.query(CallInfoProvider.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void insertsUpdatesAndDeletesRows() {
		ContentValues values = new ContentValues();
		values.put(CallInfoProvider.CITY, "Austin");
		try {
			// Without _id the provider has no key for the row, and the insert must fail with
			// SQLException.
			resolver.insert(CallInfoProvider.CONTENT_URI, values);
			fail("inserted without _id");
		} catch (SQLException expected) {
		}

		values.put(CallInfoProvider.ID, 512555);
		values.put(CallInfoProvider.STATE, "TX");
		assertEquals(row(512555), resolver.insert(CallInfoProvider.CONTENT_URI, values));

		ContentValues carrier = new ContentValues();
		carrier.put(CallInfoProvider.CARRIER, "Demo Wireless");
		assertEquals(1, resolver.update(row(512555), carrier, null, null));
		Cursor cursor = resolver.query(row(512555), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Demo Wireless", cursor.getString(cursor.getColumnIndex(CallInfoProvider.CARRIER)));
		cursor.close();

		assertEquals(1, resolver.delete(row(512555), null, null));
		// A selection over the collection URI removes every match; the value 2 means two preset
		// rows start with 213, and afterwards the 21% query finds only the 212 rows.
		assertEquals(2, resolver.delete(CallInfoProvider.CONTENT_URI, CallInfoProvider.ID + " LIKE ?", new String[] { "213%" }));
		assertEquals("212557 212556 212555", ids(resolver.query(CallInfoProvider.CONTENT_URI, null,
				CallInfoProvider.ID + " LIKE ?", new String[] { "21%" }, null)));
	}

	@Test
	public void typesRowsAndRefusesOtherUris() {
		assertEquals("vnd.android.cursor.dir/vnd.alvavel.callinfo", resolver.getType(CallInfoProvider.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.alvavel.callinfo", resolver.getType(row(212555)));
		try {
			// Same authority but an unknown path, so the URI matcher has no match and the query
			// must throw IllegalArgumentException.
			resolver.query(Uri.parse("content://com.alvavel.provider.callinfo.trial/other"), null, null, null, null);
			fail("queried an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
	}
}
