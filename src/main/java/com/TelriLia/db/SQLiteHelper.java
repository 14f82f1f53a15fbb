/*
 * Creates and versions the app's SQLite database. onCreate builds the chat table from
 * ChatHandler's column names, plus contact, contact-list, chat-hours and block tables from literal
 * names. Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing databases,
 * which drops all five tables and rebuilds them empty, discarding stored data. DeleteAll empties
 * only the chat table by dropping it and rerunning onCreate.
 */
package com.TelriLia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 5;
	String DROP_TABLE = "DROP TABLE ";
	String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	private static final String DATABASE_NAME = "_NoName.db";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Unlike the other tables, the chat table uses plain CREATE TABLE, so this statement
		// throws if the table already exists; both callers that rerun onCreate drop it first.
		String CREATE_GROUP_CHAT_TABLE = "CREATE TABLE " + ChatHandler.TABLE_CHAT + " (id "
				+ "INTEGER PRIMARY KEY autoincrement," + ChatHandler.key_packetid + " TEXT,"
				+ ChatHandler.key_fromid + " TEXT," + ChatHandler.key_userid + " TEXT," + ChatHandler.key_toid
				+ " TEXT," + ChatHandler.key_message + " TEXT," + ChatHandler.key_msgtype + " TEXT,"
				+ ChatHandler.key_media_file + " TEXT," + ChatHandler.key_Threaid + " TEXT,"
				+ ChatHandler.key_localfilepath + " TEXT," + ChatHandler.key_user_name + " TEXT,"
				+ ChatHandler.key_date + " TEXT," + ChatHandler.key_is_sent + " INTEGER,"
				+ ChatHandler.key_offline + " INTEGER," + ChatHandler.key_isinfochat + " INTEGER,"
				+ ChatHandler.key_is_delete + " INTEGER," + ChatHandler.key_is_read + " INTEGER)";
		
		db.execSQL(CREATE_GROUP_CHAT_TABLE);

		
		
		// IF NOT EXISTS lets this statement and the ones after it run again when DeleteAll reuses
		// onCreate, so those tables keep their rows.
		String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ "CONTACT_TABLE"
				+ " (id INTEGER PRIMARY KEY autoincrement,"
				+ "uid" + " TEXT,"
				+ "phno" + " TEXT,"
				+ "pname" + " TEXT,"
				+ "threadId" + " TEXT,"
				+ "isblock" + " TEXT,"
				+ "isblockme" + " TEXT,"
				+ "ismember" + " TEXT)";
		db.execSQL(CREATE_CONTACT_TABLE);
		
		
		String CREATE_CONTACT_TABLE_LIST = CREATE_TABLE + "CONTACT_TABLE_LISTs" + " (id INTEGER PRIMARY KEY autoincrement,"
				+ "to_id" + " TEXT,"
				+ "threadid" + " TEXT,"
				+ "name" + " TEXT,"
				+ "isuser" + " TEXT,"
				+ "is_block" + " TEXT,"
				+ "isblock_me" + " TEXT,"
				+ "phno" + " TEXT "
				+ ")";
		db.execSQL(CREATE_CONTACT_TABLE_LIST);
		

		String CREATE_HOURS_TABLE_LIST = CREATE_TABLE + "TABLE_CHAT_HOURS_" + " (id INTEGER PRIMARY KEY autoincrement,"
				+ "userId" + " TEXT,"
				+ "thread_id" + " TEXT,"
				+ "toId" + " TEXT,"
				+ "from_id" + " TEXT,"
				+ "chat_count" + " TEXT,"
				+ "hours" + " TEXT "
				+ ")";
		db.execSQL(CREATE_HOURS_TABLE_LIST);
		
		
		String CREATE_BLOCK_TABLE_LIST = CREATE_TABLE + "BLOCK_TABLE" + " (bl_id INTEGER PRIMARY KEY autoincrement,"
				+ "bl_thrid" + " TEXT,"
				+ "bl_isblock" + " TEXT,"
				+ "bl_isblockme" + " TEXT "
				+ ")";
		db.execSQL(CREATE_BLOCK_TABLE_LIST);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String dropSql;
		// All the drops share one try block, so if one throws, the drops after it are skipped and
		// the error is only printed before onCreate runs.
		try {

			dropSql = "DROP TABLE " + ChatHandler.TABLE_CHAT;
			db.execSQL(dropSql);
			dropSql = "DROP TABLE " + "CONTACT_TABLE";
			db.execSQL(dropSql);
			dropSql = DROP_TABLE + "CONTACT_TABLE_LISTs";
			db.execSQL(dropSql);
			
			
			dropSql = DROP_TABLE + "TABLE_CHAT_HOURS_";
			db.execSQL(dropSql);
			
			
			dropSql = DROP_TABLE + "BLOCK_TABLE";
			db.execSQL(dropSql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recreates every table empty; oldVersion and newVersion play no part, so every upgrade is
		// a full wipe.
		onCreate(db);

	}

	/**
	 * Only the chat table is dropped before onCreate runs; onCreate creates it again and keeps the
	 * other tables, which still exist.
	 */
	public void DeleteAll() {

		String dropSql;
		// Opening the database here can itself run onCreate or onUpgrade first if the file is
		// missing or older than DATABASE_VERSION.
		SQLiteDatabase db = this.getWritableDatabase();
		try {

			dropSql = "DROP TABLE " + ChatHandler.TABLE_CHAT;
			db.execSQL(dropSql);

		} catch (Exception e) {
			e.printStackTrace();
		}

		onCreate(db);

	}

}
