package com.norvifen.frames.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NorvifenDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Norvifen";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which throws away all stored
	 * favorites and local kimis.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String CREATE_FAVORITES_TABLE = "create table favorites (" +
			"_id integer primary key autoincrement, kimiId text not null, kimiName text" +
			");";
	private static final String CREATE_LOCAL_TABLE = "create table local_kimis (" +
			"_id integer primary key autoincrement, kimiId text not null, kimiName text, parentId text" +
			");"
			;
	private static final String DROP_FAVORITES_TABLE = 
			"drop table if exists favorites";
	private static final String DROP_LOCAL_TABLE = "drop table if exists local_kimis";
	
	public NorvifenDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	/**
	 * Runs only when the "Norvifen" database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FAVORITES_TABLE);
		db.execSQL(CREATE_LOCAL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rebuilds the tables from scratch, and no rows are carried over.
		// execSQL runs one statement, so each table is dropped on its own.
		db.execSQL(DROP_FAVORITES_TABLE);
		db.execSQL(DROP_LOCAL_TABLE);
		db.execSQL(CREATE_FAVORITES_TABLE);
		db.execSQL(CREATE_LOCAL_TABLE);
	}
}
