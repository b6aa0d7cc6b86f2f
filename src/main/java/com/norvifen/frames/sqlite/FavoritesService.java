/*
 * Stores favorite items in the favorites table of the Norvifen SQLite database, one row per kimiId
 * with its name. Each method builds a fresh NorvifenDatabaseHelper, opens the database, runs one
 * query, insert or delete, and closes the database in a finally block. The methods are
 * synchronized on the shared instance, so calls through it run one at a time.
 */
package com.norvifen.frames.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.util.ArrayList;
import java.util.List;

public class FavoritesService {

	private static FavoritesService mInstance = null;
	
	private Context mContext;
	
	private FavoritesService(Context context) {
		mContext = context;
	}
	
	/**
	 * Later calls return the first instance and ignore their argument, so every query uses the
	 * Context passed first.
	 */
	public static FavoritesService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FavoritesService(context);
		}
		return mInstance;
	}
	
	private static final String TABLE_NAME = "favorites";
	private static final String KIMI_ID = "kimiId";
	private static final String KIMI_NAME = "kimiName";
	
	/**
	 * True when at least one row has this kimiId; the id is bound as a parameter, not spliced into
	 * the SQL.
	 */
	public synchronized boolean isFavorite(String kimiId) {
		SQLiteDatabase db = null;
		try {
			NorvifenDatabaseHelper helper = new NorvifenDatabaseHelper(mContext, null);
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " +
					KIMI_ID + "=?", new String[] {kimiId});
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public synchronized long addFavorite(Kimi kimi) {
		SQLiteDatabase db = null;
		try {
			NorvifenDatabaseHelper helper = new NorvifenDatabaseHelper(mContext, null);
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KIMI_ID, kimi.getKimiId());
			values.put(KIMI_NAME, kimi.getKimiName());
			// Returns the new row id, or -1 when the insert fails; no existing row is checked, so
			// adding one id twice stores two rows.
			return db.insert(TABLE_NAME, null, values);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public synchronized long removeFavorite(String kimiId) {
		SQLiteDatabase db = null;
		try {
			NorvifenDatabaseHelper helper = new NorvifenDatabaseHelper(mContext, null);
			db = helper.getWritableDatabase();
			// Removes every row with this id and returns how many went, 0 when none matched.
			return db.delete(TABLE_NAME, KIMI_ID + "=?", new String [] {kimiId});
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public synchronized List<Kimi> getFavorites() {
		SQLiteDatabase db = null;
		List<Kimi> tempList = new ArrayList<Kimi>();
		try {
			NorvifenDatabaseHelper helper = new NorvifenDatabaseHelper(mContext, null);
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				// Column 1 is kimiId and column 2 kimiName, per the table layout; ids with the
				// local_ prefix are built by LocalKimi.getKimi from the id alone, the rest from
				// the stored id and name.
				if (cursor.getString(1).startsWith("local_")) {
					LocalKimi kimi = LocalKimi.getKimi(mContext, cursor.getString(1));
					tempList.add(kimi);
				} else {
					Kimi kimi = new Kimi();
					kimi.setKimiId(cursor.getString(1));
					kimi.setKimiName(cursor.getString(2));
					tempList.add(kimi);
				}
			}
			cursor.close();
			return tempList;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
