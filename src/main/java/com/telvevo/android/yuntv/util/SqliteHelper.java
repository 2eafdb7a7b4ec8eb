/*
 * Creates the tables tvs, casts, tags and tvs_tags, each with an autoincrement integer id as its
 * first column.
 */
package com.telvevo.android.yuntv.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 建表：DataHelper 按列序号读取，列的顺序不可改动。
 */
public class SqliteHelper extends SQLiteOpenHelper {

	public SqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tvs (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceid TEXT, name TEXT, time TEXT, ver TEXT, nick TEXT, status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS casts (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, title TEXT, message TEXT, time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		// tvs_tags links a device to a tag by the deviceid and tag-name text, not by row ids.
		db.execSQL("CREATE TABLE IF NOT EXISTS tvs_tags (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceid TEXT, tagname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement uses IF NOT EXISTS, so an upgrade only adds tables that are absent and
		// leaves existing tables and their columns as they are.
		onCreate(db);
	}

}
