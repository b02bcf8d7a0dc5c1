/*
 * Serves rows of the npanxx table from a SQLite file that is assembled on first use by joining
 * numbered asset parts. Callers reach it through one URI for the whole table and one for a single
 * row keyed by _id. onCreate fills the column map and makes sure the file exists before any query
 * runs. Query, insert, update and delete all go through the same UriMatcher and share the one
 * helper, and every write notifies observers of the URI it touched.
 */
package com.alvavel.callinfo.trial;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class CallInfoProvider extends ContentProvider {

	/**
	 * Highest _id first when the caller gives no sort order.
	 */
	private static final String DEFAULT_SORT_ORDER = CallInfoProvider.ID + " DESC";
	public static final String TAG = "CallInfoProvider";
	public static final String DATABASE_NAME = "callinfo.db";
	private static final String TABLE_NAME = "npanxx";
	/**
	 * Maps the table path to ALL_ROWS and the table path plus a numeric segment to SINGLE_ROW;
	 * anything else gives NO_MATCH, which every method rejects with IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;

	private static final int DATABASE_VERSION = 1;
	/**
	 * Identity map of the four public columns; once it is set on the query builder, a projection
	 * that names any other column is rejected.
	 */
	private static HashMap<String, String> sProjectionMap;
	private static final String AUTHORITY = "com.alvavel.provider.callinfo.trial";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/npanxx");
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.alvavel.callinfo";
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.alvavel.callinfo";

	public static final String ID = "_id";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String CARRIER = "carrier";
	private static final int SINGLE_ROW = 2;
	private static final int ALL_ROWS = 1;

	private DatabaseHelper mDbHelper;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME, ALL_ROWS);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", SINGLE_ROW);
		sProjectionMap = new HashMap<String, String>();
	}

	@Override
	public boolean onCreate() {
		sProjectionMap.put(ID, ID);
		sProjectionMap.put(CITY, CITY);
		sProjectionMap.put(STATE, STATE);
		sProjectionMap.put(CARRIER, CARRIER);
		this.mDbHelper = new DatabaseHelper(getContext());
		try {
			// The file must exist before the first getReadableDatabase, otherwise SQLiteOpenHelper
			// would open an empty database with no npanxx table.
			this.mDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		return (db == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		switch (sUriMatcher.match(uri)) {
		case ALL_ROWS:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(sProjectionMap);
			break;
		case SINGLE_ROW:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(sProjectionMap);
			// The # pattern guarantees a numeric segment, so for .../npanxx/212555 this adds
			// _id=212555 to whatever selection the caller passes.
			qb.appendWhere(ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the cursor on the request URI, so later notifyChange calls on matching URIs
		// can prompt it to requery.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case ALL_ROWS:
			// Only the table URI accepts inserts, and the row must carry its own _id, because the
			// returned URI is built from that value and not from the SQLite row id.
			if (values.containsKey(ID) == false) {
				throw new SQLException("Failed to insert row because the npanxx id is needed " + uri);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long npanxxId;
    	try {
			// Rejects ids that are not whole numbers before anything is written: "212555" passes,
			// "212-555" throws.
			npanxxId = Long.parseLong(values.get(ID).toString());
		} catch (NumberFormatException nfe) {
			throw new SQLException("Illegal argument. ID must be a long. " + uri);
		}
		// db.insert returns -1 on failure, which falls through to the exception below.
		long rowID = db.insert(TABLE_NAME, ID, values);
		if (rowID > 0) {
			Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, npanxxId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ALL_ROWS:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case SINGLE_ROW:
			String npanxx = uri.getPathSegments().get(1);
			// The id from the path is always ANDed with the caller's clause, which is wrapped in
			// parentheses so an OR inside it cannot widen the match. For .../npanxx/212555 with
			// where "city=?", the clause becomes _id=212555 AND (city=?).
			count = db.update(TABLE_NAME, values, ID + "=" + npanxx + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ALL_ROWS:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case SINGLE_ROW:
			String npanxx = uri.getPathSegments().get(1);
			// Same id-plus-clause combination as in update.
			count = db.delete(TABLE_NAME, ID + "=" + npanxx + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (sUriMatcher.match(uri)) {
		case ALL_ROWS:
			type = CONTENT_TYPE;
			break;
		case SINGLE_ROW:
			type = CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		
		Context mContext;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		/**
		 * Empty because the schema and rows come from the copied asset file, not from SQL run
		 * here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Runs the copy only when no database file exists. An existing file is kept whatever its
		 * contents, because checkDataBase only tests whether the file is there.
		 */
		public void createDataBase() throws IOException {
			boolean dbExist = checkDataBase();
			if (!dbExist) {
				// Opening creates an empty database file, and with it the databases directory, so
				// the FileOutputStream below has a place to write.
				this.getReadableDatabase();
				// close the empty database first, or its open connection keeps hiding the copy
				this.close();
				copyDataBase();
			}
		}

		private void copyDataBase() throws IOException {

			AssetManager am = mContext.getAssets();
			File dbFile = new File(mContext.getDatabasePath(DATABASE_NAME).getPath());
			OutputStream myOutput = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int length;

			// get all assets
			String[] assets = am.list("");
			// sort them so that binarySearch can be used
			Arrays.sort(assets);

			// concatenate the parts 1.db, 2.db, ... in order until one is missing
			for (int i=1; i<8; i++) {
				String assetName = String.format("%d.db", i);
				if ( Arrays.binarySearch(assets, assetName) >= 0 ) {
					InputStream myInput = am.open(assetName);
					while ((length = myInput.read(buffer)) != -1) {
						myOutput.write(buffer, 0, length);
					}
					myInput.close();
				} else {
					break;
				}
			}

			myOutput.close();
		}

		private boolean checkDataBase() {
			String path = mContext.getDatabasePath(DATABASE_NAME).getPath();
			File dbFile = new File(path);
			return dbFile.exists();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			onCreate(db);
		}

	}

}
