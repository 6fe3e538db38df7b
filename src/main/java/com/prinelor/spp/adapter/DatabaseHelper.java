/*
 * Opens the provider's SQLite database at schema version 1 and creates the CallLog and Mms tables;
 * when the version number rises, both tables are dropped and rebuilt.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
	final SocBlueProvider provider;

	/**
	 * A null factory selects the default cursor factory; raising the version argument 1 is what
	 * makes onUpgrade run on existing installs.
	 */
	public DatabaseHelper(SocBlueProvider socBlueProvider, Context ctx, String name) {
		super(ctx, name, null, 1);
        provider = socBlueProvider;
	}	

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS CallLog (_id integer primary key autoincrement, idSim integer, name text, number text, type integer, startTime integer, length integer );");
		db
				.execSQL("CREATE TABLE IF NOT EXISTS Mms (_id integer primary key autoincrement, idSim integer, name text, number text, type integer, atTime integer, mms text );");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Upgrading discards every stored row, because both tables are dropped before onCreate
		// recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS CallLog");
		db.execSQL("DROP TABLE IF EXISTS Mms");
		onCreate(db);
	}
}
