/*
 * Creates and versions the SQLite file that caches exam items and reading paragraphs, each keyed
 * by a text id, with most of their content stored as BLOBs.
 */
package com.PelmeRa.UCat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade only when the file's stored
	 * version is below this value.
	 */
	private static final int DB_VERSION = 1;
	private Context context;
	
	private static final String CREATE_SOURCE_PARAGRAPH = "CREATE TABLE source_paragraph(paragraphid TEXT PRIMARY KEY, paragraph BLOB, audiodirect BLOB, audiopara BLOB, imgpara01 BLOB, imgpara02 BLOB, part TEXT, entrydate TEXT, paragraphexplain BLOB"
			+ ", imgtran01 BLOB, imgtran02 BLOB, imgpara03 BLOB, imgtran03 BLOB)";
	/**
	 * oldtoeic defaults to '0001', so a row inserted without that column, as update_insert_Ques
	 * does, gets '0001'.
	 */
	private static final String CREATE_SOURCE_ITEM = "CREATE TABLE source_item(itemid TEXT PRIMARY KEY, problem BLOB, audioproblem BLOB, imageproblem BLOB, correct TEXT, part TEXT, entrydate TEXT, problemexplain BLOB, itementry TEXT, oldtoeic TEXT DEFAULT '0001')";

	private static final String ALTER_TABLE_SOURCE_PARAGRAPH = "ALTER TABLE source_paragraph ADD COLUMN imgpara03 BLOB";
	private static final String ALTER_TABLE_SOURCE_PARAGRAPH2 = "ALTER TABLE source_paragraph ADD COLUMN imgtran03 BLOB";
	private static final String ALTER_TABLE_SOURCE_ITEM = "ALTER TABLE source_item ADD COLUMN oldtoeic TEXT";
	  
	public DBHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
		this.context = context; 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SOURCE_ITEM);
		db.execSQL(CREATE_SOURCE_PARAGRAPH);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < DB_VERSION) {
			updateVersion(db);
		}
	}
	
	/**
	 * The CREATE statements above already define these three columns, and SQLite rejects ADD
	 * COLUMN for a column that exists, so this applies only to tables that lack them; the added
	 * oldtoeic has no DEFAULT, so existing rows get NULL.
	 */
	private void updateVersion(SQLiteDatabase db) {
		db.execSQL(ALTER_TABLE_SOURCE_ITEM);
		db.execSQL(ALTER_TABLE_SOURCE_PARAGRAPH);
		db.execSQL(ALTER_TABLE_SOURCE_PARAGRAPH2);
	}

}
