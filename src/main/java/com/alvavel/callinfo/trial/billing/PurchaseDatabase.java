/*
 * Keeps one row per product the market reports as purchased, in a local SQLite table whose only
 * column is the product id used as primary key. Each constructor call opens the database for
 * writing, creating the table on first use, and close releases it. ResponseHandler opens it around
 * each purchase state change, and queryAllPurchasedItems returns every row.
 */
package com.alvavel.callinfo.trial.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvavel.callinfo.trial.Consts;

/**
 * The items the market reports as purchased, one row each, so that License can tell whether the
 * licence is owned without asking the market.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PRODUCT_ID = "_id";

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// Opening for writing here runs DatabaseHelper.onCreate on the first open, so the table
		// exists before any query or update.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * A purchase adds the item; a cancellation or a refund removes it.
	 */
	public void updatePurchase(String productId, Consts.PurchaseState purchaseState) {
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			ContentValues values = new ContentValues();
			values.put(PRODUCT_ID, productId);
			// replace turns a repeated PURCHASED report for the same id into an overwrite of its
			// single row instead of a primary-key conflict.
			mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
		} else {
			// Deleting an id that was never stored changes no rows, so a cancellation of an
			// unowned item has no effect.
			mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PRODUCT_ID + "=?", new String[] { productId });
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " (" + PRODUCT_ID + " TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
