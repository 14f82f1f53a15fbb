/*
 * Stores and reads chat messages in one SQLite table, mapping each row to and from a SingleChat
 * object. Inserts and full-row updates copy the SingleChat fields into ContentValues. Queries
 * select rows by thread, sender or receiver, packet id and the 0/1 flags for sent, read, deleted
 * and offline, then rebuild SingleChat objects column by column. All database access goes through
 * NoNameApplication.getWritableDatabase(), and SQLiteHelper builds the table from these same
 * column names. Every public method is synchronized on the handler instance, so calls through one
 * handler never overlap; getAllUnreadChatingMessage both reads and marks rows read, so a second
 * call no longer returns the rows the first one returned.
 */
package com.TelriLia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.TelriLia.app.NoNameApplication;
import com.TelriLia.models.SingleChat;

import java.util.ArrayList;

public class ChatHandler {

	private Context context;

	/**
	 * SQLiteHelper builds the schema from this table name and the key_ names below, so renaming
	 * one here also renames what a newly created or upgraded database gets.
	 */
	public static final String TABLE_CHAT = "CHAT_TABLE";

	/**
	 * Must stay equal to the literal id that SQLiteHelper uses for the autoincrement primary key;
	 * ids grow with each insert, which is why the queries order by it to get message order.
	 */
	public static final String key_id = "id";
	/**
	 * Lookups, updates and deletes here identify a message by its packet id, but the schema puts
	 * no unique constraint on this column, so several rows may share one.
	 */
	public static final String key_packetid = "packetid";
	public static final String key_userid = "userid";
	public static final String key_fromid = "fromid";
	public static final String key_toid = "to_id";
	public static final String key_msgtype = "msg_type";
	public static final String key_message = "message";
	public static final String key_media_file = "media_file";
	public static final String key_Threaid = "thread_id";
	public static final String key_user_name = "user_name";
	public static final String key_localfilepath = "local_file_path";
	public static final String key_date = "date";

	/**
	 * These flag columns are INTEGER in the schema, while the queries compare them with quoted
	 * text such as '1'; SQLite's integer affinity converts the quoted value, so the comparison
	 * still matches the stored 1 or 0.
	 */
	public static final String key_is_sent = "is_sent";
	public static final String key_is_read = "is_read";
	public static final String key_is_delete = "is_delete";
	public static final String key_isinfochat = "isinfochat";
	public static final String key_offline = "offline";

	/**
	 * Every query uses NoNameApplication's shared writable database rather than this context.
	 */
	public ChatHandler(Context context) {
		this.context = context;
	}

	/**
	 * Writes every SingleChat field except uid, which the autoincrement id supplies, and returns
	 * the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public synchronized long addGroupChat(SingleChat groupchat) {

		ContentValues values = new ContentValues();

		values.put(key_packetid, groupchat.packetId);
		values.put(key_userid, groupchat.userId);
		values.put(key_fromid, groupchat.from_id);
		values.put(key_toid, groupchat.to_id);
		values.put(key_msgtype, groupchat.msg_type);
		values.put(key_message, groupchat.message);
		values.put(key_media_file, groupchat.media_file);
		values.put(key_user_name, groupchat.user_name);
		values.put(key_date, groupchat.date);
		values.put(key_localfilepath, groupchat.localpath);
		values.put(key_is_sent, groupchat.is_sent);
		values.put(key_is_read, groupchat.is_read);
		values.put(key_is_delete, groupchat.is_delete);
		values.put(key_offline, groupchat.is_offline);
		values.put(key_Threaid, groupchat.thread_id);

		// insert row

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		return db.insert(TABLE_CHAT, null, values);
	}

	/**
	 * Sets is_sent to 1 on every row of the given thread addressed to toId, whatever its previous
	 * state.
	 */
	public synchronized void UpdateChatStatus(String Threaid, String toId) {

		String updateQuery = "update " + TABLE_CHAT + " set " + key_is_sent
				+ " = '1' WHERE " + key_Threaid + " = ?"
				+ " AND " + key_toid + " = ?";

		// The UPDATE is issued through rawQuery, which only executes the statement once the cursor
		// is stepped; the getCount call below does that, so it or another cursor move must stay
		// before close.
		Cursor cu = NoNameApplication.getWritableDatabase().rawQuery(
				updateQuery,
				new String[] { String.valueOf(Threaid), String.valueOf(toId) });
		if (cu != null && !cu.isClosed() && cu.getCount() > 0) {
			cu.moveToFirst();
			
		}
		cu.close();
	}

	/**
	 * Returns one page of up to 20 read, undeleted messages of the thread in which toId is sender
	 * or receiver, oldest first. The query skips start rows of a newest-first ordering, and
	 * walking the cursor from last to first reverses the page. Example: if ids 1 to 50 all match,
	 * start 0 yields ids 31 to 50 in that order, and start 20 yields 11 to 30.
	 */
	public synchronized ArrayList<SingleChat> getAllChatingMessage(
			String Threaid, String toId, int start) {

		ArrayList<SingleChat> DataList = new ArrayList<SingleChat>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE ("
				+ key_fromid + " = ? OR " + key_toid + " = ?)"
				+ " AND " + key_is_read + " = '1'" + " AND "
				+ key_is_delete + " = '0'" + " AND " + key_Threaid
				+ " = ? ORDER BY " + key_id + " DESC LIMIT " + start
				+ ", 20";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		// toId is bound to both the from and the to placeholder and Threaid to the thread
		// placeholder, following the order of the ? marks in the query.
		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(toId), String.valueOf(toId),
				String.valueOf(Threaid) });

		// moveToLast returns false on an empty result, so no matching rows leaves the list empty;
		// moveToPrevious ends the loop after the first row.
		if (cursor.moveToLast()) {
			do {

				SingleChat single_chat = new SingleChat();

				single_chat.uid = cursor.getInt(cursor.getColumnIndex(key_id));
				single_chat.packetId = cursor.getString(cursor
						.getColumnIndex(key_packetid));
				single_chat.userId = cursor.getString(cursor
						.getColumnIndex(key_userid));
				single_chat.thread_id = cursor.getString(cursor
						.getColumnIndex(key_Threaid));
				single_chat.from_id = cursor.getString(cursor
						.getColumnIndex(key_fromid));
				single_chat.to_id = cursor.getString(cursor
						.getColumnIndex(key_toid));
				single_chat.user_name = cursor.getString(cursor
						.getColumnIndex(key_user_name));
				single_chat.message = cursor.getString(cursor
						.getColumnIndex(key_message));
				single_chat.msg_type = cursor.getString(cursor
						.getColumnIndex(key_msgtype));
				single_chat.media_file = cursor.getString(cursor
						.getColumnIndex(key_media_file));
				single_chat.localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));
				single_chat.date = cursor
						.getString(cursor.getColumnIndex(key_date));
				single_chat.is_read = cursor.getInt(cursor
						.getColumnIndex(key_is_read));
				single_chat.is_sent = cursor.getInt(cursor
						.getColumnIndex(key_is_sent));
				single_chat.is_offline = cursor.getInt(cursor
						.getColumnIndex(key_offline));
				single_chat.is_delete = cursor.getInt(cursor
						.getColumnIndex(key_is_delete));

				DataList.add(single_chat);
			} while (cursor.moveToPrevious());

		}

		cursor.close();

		return DataList;
	}

	/**
	 * Returns the lowest-id row with this packet id. Rows arrive in ascending id order and the
	 * loop walks from last to first, overwriting the same object each time, so the first row is
	 * written last. With no match, the freshly constructed SingleChat is returned as is, never
	 * null.
	 */
	public synchronized SingleChat getChatbyPacketID(String packetid) {

		// Select All Query
		String selectQuery = " SELECT  * FROM " + TABLE_CHAT + " WHERE "
				+ key_packetid + " = ? ORDER BY " + key_id;

		SingleChat single_chat = new SingleChat();

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(packetid) });

		if (cursor.moveToLast()) {
			do {

				single_chat.uid = cursor.getInt(cursor.getColumnIndex(key_id));
				single_chat.packetId = cursor.getString(cursor
						.getColumnIndex(key_packetid));
				single_chat.userId = cursor.getString(cursor
						.getColumnIndex(key_userid));
				single_chat.thread_id = cursor.getString(cursor
						.getColumnIndex(key_Threaid));
				single_chat.from_id = cursor.getString(cursor
						.getColumnIndex(key_fromid));
				single_chat.to_id = cursor.getString(cursor
						.getColumnIndex(key_toid));
				single_chat.user_name = cursor.getString(cursor
						.getColumnIndex(key_user_name));
				single_chat.message = cursor.getString(cursor
						.getColumnIndex(key_message));
				single_chat.msg_type = cursor.getString(cursor
						.getColumnIndex(key_msgtype));
				single_chat.media_file = cursor.getString(cursor
						.getColumnIndex(key_media_file));
				single_chat.localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));
				single_chat.date = cursor
						.getString(cursor.getColumnIndex(key_date));
				single_chat.is_read = cursor.getInt(cursor
						.getColumnIndex(key_is_read));
				single_chat.is_sent = cursor.getInt(cursor
						.getColumnIndex(key_is_sent));
				single_chat.is_offline = cursor.getInt(cursor
						.getColumnIndex(key_offline));
				single_chat.is_delete = cursor.getInt(cursor
						.getColumnIndex(key_is_delete));

			} while (cursor.moveToPrevious());

		}

		cursor.close();

		return single_chat;
	}

	/**
	 * Collects messages addressed to userid whose sent flag is 0, oldest first; the query orders
	 * by id descending and the backward walk reverses that order.
	 */
	public synchronized ArrayList<SingleChat> GelAllPendigChat(String userid) {

		ArrayList<SingleChat> DataList = new ArrayList<SingleChat>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE "
				+ key_toid + " = ?" + " AND " + key_is_sent
				+ " = '0' "
				+ " ORDER BY " + key_id + " DESC";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(userid) });

		if (cursor.moveToLast()) {
			do {

				SingleChat single_chat = new SingleChat();

				single_chat.uid = cursor.getInt(cursor.getColumnIndex(key_id));
				single_chat.packetId = cursor.getString(cursor
						.getColumnIndex(key_packetid));
				single_chat.userId = cursor.getString(cursor
						.getColumnIndex(key_userid));
				single_chat.thread_id = cursor.getString(cursor
						.getColumnIndex(key_Threaid));
				single_chat.from_id = cursor.getString(cursor
						.getColumnIndex(key_fromid));
				single_chat.to_id = cursor.getString(cursor
						.getColumnIndex(key_toid));
				single_chat.user_name = cursor.getString(cursor
						.getColumnIndex(key_user_name));
				single_chat.message = cursor.getString(cursor
						.getColumnIndex(key_message));
				single_chat.msg_type = cursor.getString(cursor
						.getColumnIndex(key_msgtype));
				single_chat.media_file = cursor.getString(cursor
						.getColumnIndex(key_media_file));
				single_chat.localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));
				single_chat.date = cursor
						.getString(cursor.getColumnIndex(key_date));
				single_chat.is_read = cursor.getInt(cursor
						.getColumnIndex(key_is_read));
				single_chat.is_sent = cursor.getInt(cursor
						.getColumnIndex(key_is_sent));
				single_chat.is_offline = cursor.getInt(cursor
						.getColumnIndex(key_offline));
				single_chat.is_delete = cursor.getInt(cursor
						.getColumnIndex(key_is_delete));

				DataList.add(single_chat);
			} while (cursor.moveToPrevious());

		}

		cursor.close();

		return DataList;
	}


	/**
	 * Collects every message that userid sent or received and that is either marked offline or not
	 * yet sent, oldest first, using the same descending query and backward walk; a row that meets
	 * both conditions appears once.
	 */
	public synchronized ArrayList<SingleChat> getAllOfflineMessage(String userid) {

		ArrayList<SingleChat> DataList = new ArrayList<SingleChat>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE ("
				+ key_fromid + " = ? OR " + key_toid + " = ?)"
				+ " AND (" + key_offline + " = '1' OR "
				+ key_is_sent + " = '0' )" + " ORDER BY " + key_id + " DESC";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(userid), String.valueOf(userid) });

		if (cursor.moveToLast()) {
			do {

				SingleChat single_chat = new SingleChat();

				single_chat.uid = cursor.getInt(cursor.getColumnIndex(key_id));
				single_chat.packetId = cursor.getString(cursor
						.getColumnIndex(key_packetid));
				single_chat.userId = cursor.getString(cursor
						.getColumnIndex(key_userid));
				single_chat.thread_id = cursor.getString(cursor
						.getColumnIndex(key_Threaid));
				single_chat.from_id = cursor.getString(cursor
						.getColumnIndex(key_fromid));
				single_chat.to_id = cursor.getString(cursor
						.getColumnIndex(key_toid));
				single_chat.user_name = cursor.getString(cursor
						.getColumnIndex(key_user_name));
				single_chat.message = cursor.getString(cursor
						.getColumnIndex(key_message));
				single_chat.msg_type = cursor.getString(cursor
						.getColumnIndex(key_msgtype));
				single_chat.media_file = cursor.getString(cursor
						.getColumnIndex(key_media_file));
				single_chat.localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));
				single_chat.date = cursor
						.getString(cursor.getColumnIndex(key_date));
				single_chat.is_read = cursor.getInt(cursor
						.getColumnIndex(key_is_read));
				single_chat.is_sent = cursor.getInt(cursor
						.getColumnIndex(key_is_sent));
				single_chat.is_offline = cursor.getInt(cursor
						.getColumnIndex(key_offline));
				single_chat.is_delete = cursor.getInt(cursor
						.getColumnIndex(key_is_delete));

				DataList.add(single_chat);
			} while (cursor.moveToPrevious());

		}

		cursor.close();

		return DataList;
	}

	/**
	 * Lists the local file paths of the thread's messages where toId is sender or receiver, newest
	 * first; here the query is ascending, so the backward walk gives descending id order. Rows
	 * with a null or empty path are skipped, so the list can be shorter than the message count.
	 */
	public synchronized ArrayList<String> getAllLocalFiles(String Threaid,
			String toId) {

		ArrayList<String> DataList = new ArrayList<String>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE ("
				+ key_fromid + " = ? OR " + key_toid + " = ?)"
				+ " AND " + key_Threaid + " = ?"
				+ " ORDER BY " + key_id;

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(toId), String.valueOf(toId),
				String.valueOf(Threaid) });

		if (cursor.moveToLast()) {
			do {

				String localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));

				if (localpath != null && !localpath.equals("")) {
					DataList.add(localpath);
				}

			} while (cursor.moveToPrevious());

		}

		cursor.close();

		return DataList;
	}

	/**
	 * Returns the thread's unread, undeleted messages with toId as sender or receiver, oldest
	 * first, then sets is_read to 1 on exactly those ids. The returned objects still hold is_read
	 * 0, because they were built before the update.
	 */
	public synchronized ArrayList<SingleChat> getAllUnreadChatingMessage(
			String Threaid, String toId) {

		ArrayList<SingleChat> DataList = new ArrayList<SingleChat>();
		String selectForUpdate = "";
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE ("
				+ key_fromid + " = ? OR " + key_toid + " = ?)"
				+ " AND " + key_is_read + " = '0'" + " AND "
				+ key_is_delete + " = '0'" + " AND " + key_Threaid
				+ " = ? ORDER BY " + key_id + " DESC";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(toId), String.valueOf(toId),
				String.valueOf(Threaid) });

		if (cursor.moveToLast()) {
			do {

				SingleChat single_chat = new SingleChat();

				single_chat.uid = cursor.getInt(cursor.getColumnIndex(key_id));
				// Builds the id list for the later UPDATE by giving each id a leading comma; for
				// example, ids 7, 8 and 9 become ,7,8,9.
				selectForUpdate += "," + single_chat.uid;
				single_chat.packetId = cursor.getString(cursor
						.getColumnIndex(key_packetid));
				single_chat.userId = cursor.getString(cursor
						.getColumnIndex(key_userid));
				single_chat.thread_id = cursor.getString(cursor
						.getColumnIndex(key_Threaid));
				single_chat.from_id = cursor.getString(cursor
						.getColumnIndex(key_fromid));
				single_chat.to_id = cursor.getString(cursor
						.getColumnIndex(key_toid));
				single_chat.user_name = cursor.getString(cursor
						.getColumnIndex(key_user_name));
				single_chat.message = cursor.getString(cursor
						.getColumnIndex(key_message));
				single_chat.msg_type = cursor.getString(cursor
						.getColumnIndex(key_msgtype));
				single_chat.media_file = cursor.getString(cursor
						.getColumnIndex(key_media_file));
				single_chat.localpath = cursor.getString(cursor
						.getColumnIndex(key_localfilepath));
				single_chat.date = cursor
						.getString(cursor.getColumnIndex(key_date));
				single_chat.is_read = cursor.getInt(cursor
						.getColumnIndex(key_is_read));
				single_chat.is_sent = cursor.getInt(cursor
						.getColumnIndex(key_is_sent));
				single_chat.is_offline = cursor.getInt(cursor
						.getColumnIndex(key_offline));
				single_chat.is_delete = cursor.getInt(cursor
						.getColumnIndex(key_is_delete));

				DataList.add(single_chat);
			} while (cursor.moveToPrevious());

		}

		cursor.close();

		// mark the fetched messages as read
		selectForUpdate = selectForUpdate.replaceFirst(",", "");

		// Removing the leading comma turns ,7,8,9 into 7,8,9, giving WHERE id IN (7,8,9); the
		// values are integers taken from the cursor, and they are concatenated into the text
		// instead of bound.
		String updateQ = "update " + TABLE_CHAT + " set " + key_is_read
				+ " = '1' WHERE " + key_id + " IN (" + selectForUpdate + ")";

		Cursor cu = NoNameApplication.getWritableDatabase().rawQuery(updateQ,
				null);
		// As in UpdateChatStatus, stepping the cursor is what runs the UPDATE issued through
		// rawQuery.
		cu.moveToFirst();
		cu.close();

		return DataList;
	}

	/**
	 * Returns the packet id of the newest read message sent by toId in the thread, or the text 0
	 * when there is none. Any exception is swallowed, and the method then returns whatever
	 * lastchat_id holds, which is 0 unless the packet id was already read.
	 */
	public synchronized String getLastChatid(String Threaid, String toId) {

		String lastchat_id = "0";
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE "
					+ key_fromid + " = ? AND " + key_is_read
					+ " = '1' AND " + key_Threaid + " = ?"
					+ " ORDER BY " + key_id + " DESC LIMIT 1";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();

			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(toId), String.valueOf(Threaid) });
			cursor.moveToLast();
			if (cursor.getCount() > 0) {
				lastchat_id = cursor.getString(cursor
						.getColumnIndex(key_packetid));
			}

			cursor.close();

		} catch (Exception e) {

		}
		return lastchat_id;
	}

	/**
	 * Counts unread, undeleted messages sent by toId in the thread. Unlike
	 * getAllUnreadChatingMessage, it checks only the sender column and changes nothing. Errors are
	 * printed, and the count is then 0.
	 */
	public synchronized Integer getAllUnreadChatingCount(String Threaid,
			String toId) {

		int count = 0;

		try {
			// Select All Query
			String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE "
					+ key_fromid + " = ?" + " AND " + key_is_read
					+ " = '0'" + " AND " + key_is_delete + " = '0'" + " AND "
					+ key_Threaid + " = ? ORDER BY " + key_id
					+ " DESC";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, new String[] {
					String.valueOf(toId), String.valueOf(Threaid) });

			if (c != null && !c.isClosed()) {
				c.moveToLast();
				count = c.getCount();
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Overwrites every stored column except id and isinfochat on the row whose id equals uid, and
	 * returns the number of rows changed, which is 0 when no row has that id.
	 */
	public synchronized long updateChatMessage(SingleChat single_chat) {

		ContentValues values = new ContentValues();

		values.put(key_packetid, single_chat.packetId);
		values.put(key_fromid, single_chat.from_id);
		values.put(key_userid, single_chat.userId);
		values.put(key_toid, single_chat.to_id);
		values.put(key_msgtype, single_chat.msg_type);
		values.put(key_message, single_chat.message);
		values.put(key_media_file, single_chat.media_file);
		values.put(key_user_name, single_chat.user_name);
		values.put(key_date, single_chat.date);
		values.put(key_localfilepath, single_chat.localpath);
		values.put(key_is_sent, single_chat.is_sent);
		values.put(key_is_read, single_chat.is_read);
		values.put(key_is_delete, single_chat.is_delete);
		values.put(key_offline, single_chat.is_offline);
		values.put(key_Threaid, single_chat.thread_id);

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		return db.update(TABLE_CHAT, values, key_id + "=?",
				new String[] { single_chat.uid + "" });

	}

	/**
	 * Does the same full overwrite but matches on packet id, so every row sharing that packet id
	 * receives the values, and the number of such rows is returned.
	 */
	public synchronized long updateChatMessageUsingPacketId(SingleChat single_chat) {

		ContentValues values = new ContentValues();

		values.put(key_packetid, single_chat.packetId);
		values.put(key_Threaid, single_chat.thread_id);
		values.put(key_fromid, single_chat.from_id);
		values.put(key_userid, single_chat.userId);
		values.put(key_toid, single_chat.to_id);
		values.put(key_msgtype, single_chat.msg_type);
		values.put(key_message, single_chat.message);
		values.put(key_media_file, single_chat.media_file);
		values.put(key_user_name, single_chat.user_name);
		values.put(key_date, single_chat.date);
		values.put(key_localfilepath, single_chat.localpath);
		values.put(key_is_sent, single_chat.is_sent);
		values.put(key_is_read, single_chat.is_read);
		values.put(key_is_delete, single_chat.is_delete);
		values.put(key_offline, single_chat.is_offline);

		SQLiteDatabase db = NoNameApplication
				.getWritableDatabase();

		return db.update(TABLE_CHAT, values, key_packetid + "=?",
				new String[] { single_chat.packetId + "" });

	}

	/**
	 * Returns how many rows carry this packet id rather than a boolean: 0 means none, and
	 * duplicate packet ids give 2 or more.
	 */
	public synchronized int ChatExists(String PacketIdid) {
		int count = 0;
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE "
				+ key_packetid + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor c = db.rawQuery(selectQuery,
				new String[] { String.valueOf(PacketIdid) });

		if (c != null && !c.isClosed()) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/**
	 * Deletes the row with this primary key; integer affinity lets a numeric string match, and a
	 * non-numeric one matches nothing.
	 */
	public synchronized void DeleteByID(String id) {

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.delete(TABLE_CHAT, key_id + " = ?", new String[] { id });

	}

	/**
	 * Deletes every row with this packet id and logs how many rows were removed.
	 */
	public synchronized void DeleteByPacketID(String id) {

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		int i = db.delete(TABLE_CHAT, key_packetid + " = ?",
				new String[] { id });
		Log.d("Delete By Packet id", "" + i);

	}

	/**
	 * Removes every message of the thread whatever its sender or receiver, because the delete
	 * condition is the thread id alone.
	 */
	public synchronized void DeleteByUSerID(String Threaid, String toId) {
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.delete(TABLE_CHAT, key_Threaid + " = ?", new String[] { Threaid });

	}

	/**
	 * Counts unread, undeleted messages across all threads, with no filter on sender or receiver.
	 */
	public synchronized int getAllUnreadMessageCount() {

		int count = 0;

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE "
				+ key_is_read + " = '0'" + " AND " + key_is_delete + " = '0' ";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && !c.isClosed()) {

			count = c.getCount();

			c.close();
		}

		return count;
	}

	public synchronized void closeDB() {
		NoNameApplication.getWritableDatabase();
	}

}
