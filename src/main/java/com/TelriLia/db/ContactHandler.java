/*
 * Stores and reads chat contacts, per-thread block flags and per-conversation chat counters in
 * four SQLite tables. Each method takes the shared writable database from NoNameApplication and
 * runs one insert, update or query against it. TABLE_CONTACT holds phone book rows, and its
 * updates match on phone number or uid. TABLE_CONTACT_LIST holds the conversation list, matched by
 * to_id and threadid. TABLE_BLOCK holds flags per thread, and TABLE_CHAT_HOURS_ holds a count and
 * hours per thread and recipient. The string "0" serves as a placeholder thread id: lookups return
 * it when nothing matches, and UpdateThreadToChatContact and UpdateThreadToTimer replace it once a
 * real thread exists.
 */
package com.TelriLia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.TelriLia.app.NoNameApplication;
import com.TelriLia.models.Block;
import com.TelriLia.models.ChatCount;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.UserList;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Every data method is synchronized on the handler instance, so calls through one handler run one
 * at a time. Two separate handler objects do not exclude each other.
 */
public class ContactHandler extends SQLiteHelper {

	/**
	 * Conversation list table. Its columns are the key_*_lst names below.
	 */
	public static final String TABLE_CONTACT_LIST = "CONTACT_TABLE_LISTs";
	public static final String TABLE_CONTACT = "CONTACT_TABLE";
	public static final String TABLE_BLOCK = "BLOCK_TABLE";

	public static final String key_uid = "uid";
	public static final String key_phno = "phno";
	public static final String key_pname = "pname";
	public static final String key_id = "id";

	/**
	 * isuser is "1" while a row shows in Get_user_chat_list and "0" after delete_user_from_list
	 * hides it.
	 */
	public static final String key_to_id_lst = "to_id";
	public static final String key_threadid_lst = "threadid";
	public static final String key_isuser_lst = "isuser";

	/**
	 * Block table columns. Every read and update matches rows by bl_thrid.
	 */
	public static final String key_bl_id = "bl_id";
	public static final String key_bl_thrid = "bl_thrid";
	public static final String key_bl_isblock = "bl_isblock";
	public static final String key_bl_isblockme = "bl_isblockme";
	
	
	
	
	
	/**
	 * key_id_lst, key_id and key_autoid all name a column "id". Get_user_chat_list sorts on it in
	 * descending order.
	 */
	public static final String key_pname_lst = "name";
	public static final String key_id_lst = "id";
	public static final String key_phno_lst = "phno";
	/**
	 * thread_id is the chat-hours table's thread column. It is separate from threadid in the list
	 * table and threadId in the contact table, so each query must use the constant for its own
	 * table.
	 */
	public static final String key_thread_id = "thread_id";

	public static final String key_isblock_lst = "is_block";
	public static final String key_isblockme_lst = "isblock_me";

	/**
	 * Contact table columns. Queries compare ismember with 1 for app users and with 0 for everyone
	 * else.
	 */
	public static final String key_ismember = "ismember";
	public static final String key_threadId = "threadId";
	public static final String key_isblock = "isblock";
	public static final String key_isblockme = "isblockme";
	/**
	 * Chat-hours table columns. chat_count and hours are written and read back as strings.
	 */
	public static final String key_user_id = "userId";
	public static final String key_toId = "toId";
	public static final String key_FromId = "from_id";
	public static final String key_hours = "hours";
	public static final String key_conti_chat = "chat_count";
	public static final String key_autoid = "id";
	public static final String TABLE_CHAT_HOURS_ = "TABLE_CHAT_HOURS_";

	private Context context;

	public ContactHandler(Context context) {
		super(context);
		this.context = context;
	}
	
	
	/**
	 * Inserts a block row that carries only the thread id and isblock, so bl_isblockme gets no
	 * value here. No existing row is checked for. Two calls for one thread therefore give two
	 * rows, and GetBlockThread then reads them with the last row winning.
	 */
	public synchronized void addBlockThread(Block bl) {
		ContentValues values = new ContentValues();
		values.put(key_bl_thrid, bl.thrId);
		values.put(key_bl_isblock, bl.isBlock);
		
		
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		db.insert(TABLE_BLOCK, null, values);
	
	}
	
	/**
	 * Mirror of addBlockThread that sets only bl_isblockme. It also inserts without checking for
	 * an existing row.
	 */
	public synchronized void addBlockThreadMe(Block bl) {
		ContentValues values = new ContentValues();
		values.put(key_bl_thrid, bl.thrId);
		values.put(key_bl_isblockme, bl.isBlockMe);
		
		
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		db.insert(TABLE_BLOCK, null, values);
	
	}
	
	/**
	 * Updates every block row for the thread and leaves bl_isblockme as it is. Writing bl_thrid
	 * back with the same value keeps the key unchanged. update never inserts, so a thread with no
	 * row stays without one.
	 */
	public synchronized void UpdateBlockThread(Block bl)
	{
		
		ContentValues values = new ContentValues();
		values.put(key_bl_thrid, bl.thrId);
		values.put(key_bl_isblock, bl.isBlock);
		
		
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.update(TABLE_BLOCK, values, key_bl_thrid + "=?", new String[] { "" + bl.thrId });
		
	}
	
	
	/**
	 * Mirror of UpdateBlockThread for bl_isblockme, leaving isblock untouched.
	 */
	public synchronized void UpdateBlockThreadMe(Block bl)
	{
		
		ContentValues values = new ContentValues();
		values.put(key_bl_thrid, bl.thrId);
		values.put(key_bl_isblockme, bl.isBlockMe);
		
		
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.update(TABLE_BLOCK, values, key_bl_thrid + "=?", new String[] { "" + bl.thrId });
		
	}
	
	/**
	 * Returns true when at least one block row has this thread id. It tests the same column the
	 * Update methods match on, so a true result means an update will reach a row.
	 */
	public synchronized boolean BlockThreadExists(String thrId) {
		boolean ExistFlag = false;
		String selectQuery = "SELECT  * FROM " + TABLE_BLOCK + " WHERE " + key_bl_thrid + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + thrId });
		if (cursor.moveToFirst()) {
			ExistFlag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return ExistFlag;
	}
	
	
	
	
	/**
	 * Fills a Block from the matching rows. With several rows each pass overwrites the fields, so
	 * the last row wins. With no rows the fields keep whatever new Block() gives them. An
	 * exception is logged, and the Block is returned as far as it was filled.
	 */
	public synchronized Block GetBlockThread(String threadid)
	{
		Block bl=new Block();
		try {
			
			
			String selectQuery = "SELECT  * FROM " + TABLE_BLOCK + " WHERE " + key_bl_thrid + " = ?";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			// Save the result in cursor
			Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + threadid });

			if (cursor.moveToFirst()) {

				do {

					
					bl.thrId= cursor.getString(cursor.getColumnIndex(key_bl_thrid));
					bl.isBlock = cursor.getString(cursor.getColumnIndex(key_bl_isblock));
					bl.isBlockMe= cursor.getString(cursor.getColumnIndex(key_bl_isblockme));
					

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		catch (Exception e) {
			Log.e("all_contact", "" + e);
		}
		return bl;
	}
	
	

	/**
	 * Inserts a phone book row with all seven fields and no duplicate check. PhoneNumExist is the
	 * test that tells whether a row for the number is already there.
	 */
	public synchronized void addContact(PhoneBookUserEntity ph) {
		ContentValues values = new ContentValues();
		
		values.put(key_uid, ph.getId());
		values.put(key_phno, ph.getPhoneNumber());
		values.put(key_pname, ph.getPhoneBookName());
		values.put(key_ismember, ph.getIsMember());
		values.put(key_threadId, ph.getThreadId());
		values.put(key_isblock, ph.getIsBlock());
		values.put(key_isblockme, ph.getIsBlockme());

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		db.insert(TABLE_CONTACT, null, values);
	}

	/**
	 * Adds a conversation row and always marks it visible with isuser "1", so it appears in
	 * Get_user_chat_list at once. The name is logged at error level on every call.
	 */
	public synchronized void add_User_to_list(String name, String phone, String to_id, String thrdId, String isBlock, String block_me) {
		ContentValues values = new ContentValues();

		values.put(key_pname_lst, name);
		Log.e("Cotact Handler", "name : " + name);
		values.put(key_phno_lst, phone);
		values.put(key_to_id_lst, to_id);
		values.put(key_threadid_lst, thrdId);
		values.put(key_isuser_lst, "1");

		values.put(key_isblock_lst, isBlock);
		values.put(key_isblockme_lst, block_me);
		


		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.insert(TABLE_CONTACT_LIST, null, values);
	}

	/**
	 * Hides rows rather than deleting them. It sets isuser to "0" on rows that match both to_id
	 * and threadid. That drops them from Get_user_chat_list, while GetuserDetail and
	 * is_user_inlist still find them.
	 */
	public synchronized void delete_user_from_list(String toid,
			String thrId) {
		String updateQuery = "update " + TABLE_CONTACT_LIST + " set " + key_isuser_lst + " = " + "'0'" + " WHERE "
				+ key_to_id_lst + " = ?" + " AND " + key_threadid_lst + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// rawQuery only prepares the statement, and the UPDATE runs when the cursor is first
		// stepped. That is why moveToFirst comes before close; without it the row would stay
		// unchanged.
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + toid, "" + thrId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}
	
	
	/**
	 * Reverses delete_user_from_list by setting isuser back to "1" for the same to_id and threadid
	 * pair. The UPDATE runs through the same rawQuery plus moveToFirst pattern.
	 */
	public synchronized void UpdateUserStatus(String toid,
			String thrId) {
		String updateQuery = "update " + TABLE_CONTACT_LIST + " set " + key_isuser_lst + " = " + "'1'" + " WHERE "
				+ key_to_id_lst + " = ?" + " AND " + key_threadid_lst + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + toid, "" + thrId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}
		

	}

	/**
	 * Sets is_block on every list row whose threadid matches. Only the thread id selects the rows.
	 */
	public synchronized void UpdateUserBlockList(String toid, String thrId, String isBlock) {

		ContentValues values = new ContentValues();
		values.put(key_isblock_lst, isBlock);
		
		

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		
		db.update(TABLE_CONTACT_LIST, values, key_threadid_lst + "=?", new String[] { "" + thrId });
	}
	
	/**
	 * Sets the same flag on the contact table, matched by its threadId column. A contact whose
	 * threadId is still "0" is reached only when thrId is "0" too, and then every such contact
	 * changes together.
	 */
	public synchronized void UpdateUserBlock(String thrId, String isBlock) {

		ContentValues values = new ContentValues();
		values.put(key_isblock, isBlock);
		
		

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		
		db.update(TABLE_CONTACT, values, key_threadId + "=?", new String[] { "" + thrId });
		

	}



	/**
	 * Sets the blocked-me flag on list rows matched by thread id.
	 */
	public synchronized void UpdateUserBlockListMe(String thrId, String isBlock) {

		ContentValues values = new ContentValues();
		values.put(key_isblockme_lst, isBlock);
		
		

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		
		db.update(TABLE_CONTACT_LIST, values, key_threadid_lst + "=?", new String[] { "" + thrId });
	}
	
	
	/**
	 * Sets the blocked-me flag on contact rows matched by threadId, with the same "0" caveat as
	 * UpdateUserBlock.
	 */
	public synchronized  void UpdateUserBlockMe(String thrId, String isBlock) {

		ContentValues values = new ContentValues();
		values.put(key_isblockme, isBlock);
		
		

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		
		db.update(TABLE_CONTACT, values, key_threadId + "=?", new String[] { "" + thrId });
		

	}
	

	/**
	 * Returns a row count rather than a flag. 0 means absent, 1 is the usual hit, and more than 1
	 * means add_User_to_list ran more than once for the pair. Rows hidden by delete_user_from_list
	 * still count.
	 */
	public synchronized int is_user_inlist(String threadid, String ToId) {
		int count = 0;

		String selectQuery = "SELECT  * FROM " + TABLE_CONTACT_LIST + " WHERE " + key_threadid_lst + " = ?"
				+ " AND " + key_to_id_lst + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + threadid, "" + ToId });
		if (cursor != null && !cursor.isClosed()) {
			count = cursor.getCount(); 
			cursor.close();// get the count result
		}
		return count;
	}
	
	
	/**
	 * Attaches a real thread id to a list row that still holds the placeholder. Only rows for toId
	 * whose threadid is exactly "0" change. For example, the row (to_id 42, threadid "0") becomes
	 * threadid "7" after UpdateThreadToChatContact("7", "42"). A second call with "8" then matches
	 * nothing.
	 */
	public synchronized void UpdateThreadToChatContact(String threadId, String toId) {
		String updateQuery = "update " + TABLE_CONTACT_LIST + " set " + key_threadid_lst + " = ?"
				+ " WHERE " + key_to_id_lst + " = ?" + " AND "
				+ key_threadid_lst + " = " + "'" + "0" + "'";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + threadId, "" + toId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}
	
	
	/**
	 * Does the same placeholder swap on the chat-hours table, changing only thread_id "0" rows for
	 * the given toId.
	 */
	public synchronized void UpdateThreadToTimer(String threadId, String toId) {
		String updateQuery = "update " + TABLE_CHAT_HOURS_ + " set " + key_thread_id + " = ?"
				+ " WHERE " + key_toId + " = ?" + " AND "
				+ key_thread_id + " = " + "'" + "0" + "'";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + threadId, "" + toId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}

	/**
	 * Looks a row up by recipient and display name and returns its threadid. It returns "0" when
	 * nothing matches or the query throws, which is the placeholder the UpdateThreadTo methods
	 * replace. A row renamed by UpdateUserNickName is found only under its new name. With several
	 * matches the last row stepped to wins.
	 */
	public synchronized String getThreadId(String ToId, String name) {
		String threadId = "0";
		try {

			String selectQuery = "SELECT  * FROM " + TABLE_CONTACT_LIST + " WHERE " + key_to_id_lst + " = ?"
					+ " AND " + key_pname_lst + " = ?";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			// Save the result in cursor
			Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + ToId, "" + name });

			if (cursor.moveToFirst()) {

				do {

					threadId = cursor.getString(cursor.getColumnIndex(key_threadid_lst));

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		catch (Exception e) {
			Log.e("all_contact", "" + e);
		}
		return threadId;
	}

	/**
	 * Builds the visible chat list from isuser "1" rows only, sorted by id in descending order.
	 * Each UserList takes its uid from to_id. If an exception is thrown, the rows read so far are
	 * returned.
	 */
	public synchronized ArrayList<UserList> Get_user_chat_list() {

		ArrayList<UserList> contact_list = new ArrayList<UserList>();
		try {

			String selectQuery = "SELECT  * FROM " + TABLE_CONTACT_LIST + " WHERE " + key_isuser_lst + " = " + "'1'"
					+ "  ORDER BY id DESC";
			Log.d("selectQuery_contact", "" + selectQuery);

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			// Save the result in cursor
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {

				do {

					UserList contact = new UserList();
					contact.uid = cursor.getString(cursor.getColumnIndex(key_to_id_lst));
					contact.firstName = cursor.getString(cursor.getColumnIndex(key_pname_lst));
					contact.phoneNo = cursor.getString(cursor.getColumnIndex(key_phno_lst));
					contact.threadId = cursor.getString(cursor.getColumnIndex(key_threadid_lst));
					contact.isBlock = cursor.getString(cursor.getColumnIndex(key_isblock_lst));
					contact.isBlockMe = cursor.getString(cursor.getColumnIndex(key_isblockme_lst));

					contact_list.add(contact);
				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		catch (Exception e) {
			Log.e("all_contact", "" + e);
		}
		return contact_list;
	}

	/**
	 * Reads one list row into a UserList, with the last matching row winning. With no match, or on
	 * an exception, the UserList comes back as far as it was filled.
	 */
	public synchronized UserList GetuserDetail(String threadid, String ToId) {
		UserList contact = new UserList();
		try {

			String selectQuery = "SELECT  * FROM " + TABLE_CONTACT_LIST + " WHERE " + key_threadid_lst + " = ?"
					+ " AND " + key_to_id_lst + " = ?";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			// Save the result in cursor
			Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + threadid, "" + ToId });

			if (cursor.moveToFirst()) {

				do {

					contact.uid = cursor.getString(cursor.getColumnIndex(key_to_id_lst));
					contact.firstName = cursor.getString(cursor.getColumnIndex(key_pname_lst));
					contact.phoneNo = cursor.getString(cursor.getColumnIndex(key_phno_lst));
					contact.threadId = cursor.getString(cursor.getColumnIndex(key_threadid_lst));

					contact.isBlock = cursor.getString(cursor.getColumnIndex(key_isblock_lst));
					contact.isBlockMe = cursor.getString(cursor.getColumnIndex(key_isblockme_lst));

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		catch (Exception e) {
			Log.e("all_contact", "" + e);
		}
		return contact;
	}


	/**
	 * Matches on the same phone number it writes, so in effect only the name changes. A contact
	 * whose stored number differs cannot be reached through this method.
	 */
	public synchronized void updateContact(PhoneBookUserEntity ph) {

		ContentValues values = new ContentValues();

		values.put(key_phno, ph.getPhoneNumber());

		values.put(key_pname, ph.getPhoneBookName());

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.update(TABLE_CONTACT, values, key_phno + "=?", new String[] { "" + ph.getPhoneNumber() });

	}

	/**
	 * Refreshes uid, ismember and threadId on rows with this phone number. The stored name and
	 * block flags are left as they are.
	 */
	public synchronized void updateContactFromServer(PhoneBookUserEntity ph) {

		ContentValues values = new ContentValues();

		values.put(key_uid, ph.getId());
		values.put(key_phno, ph.getPhoneNumber());
		values.put(key_ismember, ph.getIsMember());
		values.put(key_threadId, ph.getThreadId());
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.update(TABLE_CONTACT, values, key_phno + "=?", new String[] { "" + ph.getPhoneNumber() });

	}

	/**
	 * Walks the matches from last to first and overwrites the fields on each pass. The returned
	 * values are therefore those of the first row in cursor order: rows A, B, C are visited C, B,
	 * A, and A's data comes back. With no match the UserList is returned unfilled.
	 */
	public synchronized UserList getUserDetailUsingNumber(String phone) {
		UserList ul = new UserList();
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + key_phno + "=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + phone });
		if (cursor.moveToLast()) {
			do {

				ul.uid = cursor.getString(cursor.getColumnIndex(key_uid));
				ul.firstName = cursor.getString(cursor.getColumnIndex(key_pname));
				ul.phoneNo = cursor.getString(cursor.getColumnIndex(key_phno));
				ul.threadId = cursor.getString(cursor.getColumnIndex(key_threadId));
				
				ul.isBlock = cursor.getString(cursor.getColumnIndex(key_isblock));
				ul.isBlockMe = cursor.getString(cursor.getColumnIndex(key_isblockme));

			} while (cursor.moveToPrevious());
		}

		cursor.close();

		return ul;
	}

	/**
	 * Does a substring match limited to one row. "%" + phone + "%" lets 12345 match +9112345, and
	 * any % or _ inside phone also acts as a wildcard. Because of the limit, the backward loop
	 * runs at most once.
	 */
	public synchronized UserList getUserDetailUsingNumberLike(String phone) {
		UserList ul = new UserList();
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.query(TABLE_CONTACT, null, key_phno + " LIKE ?", new String[] { "%" + phone + "%" }, null,
				null, null, "1");

		if (cursor.moveToLast()) {
			do {

				ul.uid = cursor.getString(cursor.getColumnIndex(key_uid));
				ul.firstName = cursor.getString(cursor.getColumnIndex(key_pname));
				ul.phoneNo = cursor.getString(cursor.getColumnIndex(key_phno));
				ul.threadId = cursor.getString(cursor.getColumnIndex(key_threadId));

				ul.isBlock = cursor.getString(cursor.getColumnIndex(key_isblock));
				ul.isBlockMe = cursor.getString(cursor.getColumnIndex(key_isblockme));

			} while (cursor.moveToPrevious());
		}

		cursor.close();

		return ul;
	}

	/**
	 * The query sorts names in descending order and the loop reads from the last row back, so the
	 * list comes out in ascending name order. For example, Zoe, Amy, Bob sort to Zoe, Bob, Amy and
	 * are read back as Amy, Bob, Zoe. An empty table gives an empty Vector.
	 */
	public synchronized Vector<PhoneBookUserEntity> getAllContact() {
		final Vector<PhoneBookUserEntity> DataList = new Vector<PhoneBookUserEntity>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " ORDER BY " + key_pname + " DESC";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToLast()) {

			do {

				PhoneBookUserEntity ph = new PhoneBookUserEntity();
				ph.setId(cursor.getString(cursor.getColumnIndex(key_uid)));
				ph.setPhoneBookName(cursor.getString(cursor.getColumnIndex(key_pname)));
				ph.setPhoneNumber(cursor.getString(cursor.getColumnIndex(key_phno)));
				ph.setIsMember(cursor.getString(cursor.getColumnIndex(key_ismember)));
				ph.setThreadId(cursor.getString(cursor.getColumnIndex(key_threadId)));

				ph.setIsBlock(cursor.getString(cursor.getColumnIndex(key_isblock)));
				ph.setIsBlockme(cursor.getString(cursor.getColumnIndex(key_isblockme)));

				DataList.add(ph);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return DataList;
	}
	
	/**
	 * Returns the same rows in the same ascending order as getAllContact, but as an ArrayList.
	 */
	public synchronized ArrayList<PhoneBookUserEntity> getAllContactSync() {
		final ArrayList<PhoneBookUserEntity> DataList = new ArrayList<PhoneBookUserEntity>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " ORDER BY " + key_pname + " DESC";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToLast()) {

			do {

				PhoneBookUserEntity ph = new PhoneBookUserEntity();
				ph.setId(cursor.getString(cursor.getColumnIndex(key_uid)));
				ph.setPhoneBookName(cursor.getString(cursor.getColumnIndex(key_pname)));
				ph.setPhoneNumber(cursor.getString(cursor.getColumnIndex(key_phno)));
				ph.setIsMember(cursor.getString(cursor.getColumnIndex(key_ismember)));
				ph.setThreadId(cursor.getString(cursor.getColumnIndex(key_threadId)));

				ph.setIsBlock(cursor.getString(cursor.getColumnIndex(key_isblock)));
				ph.setIsBlockme(cursor.getString(cursor.getColumnIndex(key_isblockme)));

				DataList.add(ph);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return DataList;
	}

	/**
	 * Returns non-members, found by comparing ismember with the number 0. There is no ORDER BY, so
	 * the result is the reverse of whatever order SQLite returns.
	 */
	public synchronized Vector<PhoneBookUserEntity> getAllNoUserContacts() {
		final Vector<PhoneBookUserEntity> DataList = new Vector<PhoneBookUserEntity>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + key_ismember + " =  0";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToLast()) {

			do {

				PhoneBookUserEntity ph = new PhoneBookUserEntity();
				ph.setId(cursor.getString(cursor.getColumnIndex(key_uid)));
				ph.setPhoneBookName(cursor.getString(cursor.getColumnIndex(key_pname)));
				ph.setPhoneNumber(cursor.getString(cursor.getColumnIndex(key_phno)));
				ph.setIsMember(cursor.getString(cursor.getColumnIndex(key_ismember)));
				ph.setThreadId(cursor.getString(cursor.getColumnIndex(key_threadId)));

				ph.setIsBlock(cursor.getString(cursor.getColumnIndex(key_isblock)));
				ph.setIsBlockme(cursor.getString(cursor.getColumnIndex(key_isblockme)));
				DataList.add(ph);

			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return DataList;
	}

	/**
	 * Returns app members in ascending name order, using the same descending sort and backward
	 * walk as getAllContact.
	 */
	public synchronized Vector<PhoneBookUserEntity> getappContactList() {

		final Vector<PhoneBookUserEntity> DataList = new Vector<PhoneBookUserEntity>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + key_ismember + " =  1 ORDER BY "
				+ key_pname + " DESC";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToLast()) {

			do {

				PhoneBookUserEntity ph = new PhoneBookUserEntity();
				ph.setId(cursor.getString(cursor.getColumnIndex(key_uid)));
				ph.setPhoneBookName(cursor.getString(cursor.getColumnIndex(key_pname)));
				ph.setPhoneNumber(cursor.getString(cursor.getColumnIndex(key_phno)));
				ph.setIsMember(cursor.getString(cursor.getColumnIndex(key_ismember)));
				ph.setThreadId(cursor.getString(cursor.getColumnIndex(key_threadId)));
				ph.setIsBlock(cursor.getString(cursor.getColumnIndex(key_isblock)));
				ph.setIsBlockme(cursor.getString(cursor.getColumnIndex(key_isblockme)));
				DataList.add(ph);

			} while (cursor.moveToPrevious());

		}
		cursor.close();

		return DataList;

	}

	/**
	 * Like getAllNoUserContacts, but compares ismember with the quoted text '0' instead of the
	 * number 0.
	 */
	public synchronized Vector<PhoneBookUserEntity> getNonAppContacts() {

		final Vector<PhoneBookUserEntity> DataList = new Vector<PhoneBookUserEntity>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + key_ismember + " =  '0'";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToLast()) {

			do {

				PhoneBookUserEntity ph = new PhoneBookUserEntity();
				ph.setId(cursor.getString(cursor.getColumnIndex(key_uid)));
				ph.setPhoneBookName(cursor.getString(cursor.getColumnIndex(key_pname)));
				ph.setPhoneNumber(cursor.getString(cursor.getColumnIndex(key_phno)));
				ph.setIsMember(cursor.getString(cursor.getColumnIndex(key_ismember)));
				ph.setThreadId(cursor.getString(cursor.getColumnIndex(key_threadId)));
				ph.setIsBlock(cursor.getString(cursor.getColumnIndex(key_isblock)));

				ph.setIsBlockme(cursor.getString(cursor.getColumnIndex(key_isblockme)));

				DataList.add(ph);

			} while (cursor.moveToPrevious());

		}
		cursor.close();

		return DataList;

	}

	/**
	 * Returns true when any contact row has exactly this phone number, member or not. UserExists
	 * narrows the same test to members.
	 */
	public synchronized boolean PhoneNumExist(String Phoneno) {
		boolean ExistFlag = false;
		String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " WHERE " + key_phno + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + Phoneno });

		if (cursor.moveToFirst()) {
			ExistFlag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return ExistFlag;
	}

	/**
	 * Also requires ismember = 1, so a number stored for a non-member returns false.
	 */
	public synchronized boolean UserExists(String phno) {
		boolean ExistFlag = false;
		String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " WHERE " + key_phno + " = ?" + " AND "
				+ key_ismember + " = 1";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		// Save the result in cursor
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + phno });

		if (cursor.moveToFirst()) {
			ExistFlag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return ExistFlag;
	}

	/**
	 * Empties only the contact table. List, block and chat-hours rows stay.
	 */
	@Override
	public synchronized void DeleteAll() {
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.delete(TABLE_CONTACT, null, null);
	}

	/**
	 * Counts by loading every row and reading the cursor size. getAppContactsCount does the same
	 * for ismember = 1.
	 */
	public synchronized int getContactsCount() {
		int count = 0;
		String countQuery = "SELECT * FROM " + TABLE_CONTACT;
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	public synchronized int getAppContactsCount() {
		int count = 0;
		String countQuery = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + key_ismember + " =  1";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Sets threadId on contact rows by uid with no placeholder check, so an existing thread id is
	 * overwritten. The UPDATE runs through the rawQuery plus moveToFirst pattern.
	 */
	public synchronized void UpdateThreadToContact(String threadId, String uId) {
		String updateQuery = "update " + TABLE_CONTACT + " set " + key_threadId + " = ?"
				+ " WHERE " + key_uid + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + threadId, "" + uId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}

	/**
	 * Inserts a chat-hours row from a ChatCount. A second row for the same thread and recipient
	 * can be added, and IssetHour reports how many exist.
	 */
	public synchronized void addHoursTime(ChatCount count) {
		ContentValues values = new ContentValues();

		values.put(key_toId, count.toId);
		values.put(key_FromId, count.FromId);
		values.put(key_user_id, count.UserId);
		values.put(key_conti_chat, count.count);
		values.put(key_hours, count.hours);
		values.put(key_thread_id, count.threadId);

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.insert(TABLE_CHAT_HOURS_, null, values);
	}

	/**
	 * Rewrites every field of all rows with this toId, whatever their thread. Two threads with the
	 * same recipient therefore both take these values, thread_id included.
	 */
	public synchronized void UpdateHoursTime(ChatCount count) {

		ContentValues values = new ContentValues();
		values.put(key_toId, count.toId);
		values.put(key_FromId, count.FromId);
		values.put(key_user_id, count.UserId);
		values.put(key_conti_chat, count.count);
		values.put(key_hours, count.hours);
		values.put(key_thread_id, count.threadId);

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		db.update(TABLE_CHAT_HOURS_, values, key_toId + "=?", new String[] { "" + count.toId });
	}

	/**
	 * Returns the thread_id of the last row for the recipient and sender pair. It returns "0" when
	 * there is no such row or the query throws.
	 */
	public synchronized String getThreadIdForTimer(String ToId, String FromId) {
		String threadId = "0";
		try {

			String selectQuery = "SELECT  * FROM " + TABLE_CHAT_HOURS_ + " WHERE " + key_toId + " = ?"
					+ " AND " + key_FromId + " = ?";

			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			// Save the result in cursor
			Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + ToId, "" + FromId });

			if (cursor.moveToFirst()) {

				do {

					threadId = cursor.getString(cursor.getColumnIndex(key_thread_id));

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		catch (Exception e) {
			Log.e("all_contact", "" + e);
		}
		return threadId;
	}
	
	
	/**
	 * Returns the row count for the thread and recipient, where 0 means no counter exists yet.
	 * Exceptions are printed and leave the result at 0.
	 */
	public synchronized int IssetHour(String threadId, String Toid) {
		int count = 0;

		try {

			String selectQuery = "SELECT  * FROM " + TABLE_CHAT_HOURS_ + " WHERE " + key_thread_id + " = ?"
					+ " AND " + key_toId + " = ?";


			SQLiteDatabase db = NoNameApplication.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + threadId, "" + Toid });
			if (cursor != null && !cursor.isClosed()) {
				count = cursor.getCount(); 
				cursor.close();// get the count result
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return count;
	}

	/**
	 * Sets chat_count for one thread and recipient, binding the count as a string. The bound
	 * values follow the placeholder order: count, then threadId, then toId.
	 */
	public synchronized void UpdateCountStatus(String threadId, String toId, String count) {
		String updateQuery = "update " + TABLE_CHAT_HOURS_ + " set " + key_conti_chat + " = ?"
				+ " WHERE " + key_thread_id + " = ?" + " AND " + key_toId + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + count, "" + threadId, "" + toId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}

	/**
	 * Sets hours for one thread and recipient. It binds time, threadId and toId in placeholder
	 * order and runs the UPDATE by stepping the cursor.
	 */
	public synchronized void UpdateHoursStatus(String threadId, String toId, String time) {
		String updateQuery = "update " + TABLE_CHAT_HOURS_ + " set " + key_hours + " = ?"
				+ " WHERE " + key_thread_id + " = ?" + " AND " + key_toId + " = ?";

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		Cursor cu = db.rawQuery(updateQuery, new String[] { "" + time, "" + threadId, "" + toId });

		if (cu != null && !cu.isClosed()) {
			cu.moveToFirst();
			cu.close();
		}

	}

	/**
	 * Returns null when no row matches, so callers must check before use. Otherwise it returns a
	 * ChatCount built from the first row in cursor order, since the loop runs back to front and
	 * each pass replaces the object.
	 */
	public synchronized ChatCount getContiChatCount(String threadId, String toId) {
		ChatCount chatCount = null;
		String selectQuery = "SELECT * FROM " + TABLE_CHAT_HOURS_ + " WHERE " + key_thread_id + " = ?"
				+ " AND " + key_toId + " = ?";
		SQLiteDatabase db = NoNameApplication.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + threadId, "" + toId });

		if (cursor.moveToLast()) {
			do {
				chatCount = new ChatCount();
				chatCount.toId = cursor.getString(cursor.getColumnIndex(key_toId));
				chatCount.FromId = cursor.getString(cursor.getColumnIndex(key_FromId));
				chatCount.UserId = cursor.getString(cursor.getColumnIndex(key_user_id));
				chatCount.threadId = cursor.getString(cursor.getColumnIndex(key_thread_id));
				chatCount.count = cursor.getString(cursor.getColumnIndex(key_conti_chat));
				chatCount.hours = cursor.getString(cursor.getColumnIndex(key_hours));
			} while (cursor.moveToPrevious());
		}

		cursor.close();

		return chatCount;

	}
	
	/**
	 * Renames list rows matched on to_id and phone value, then logs how many rows update changed,
	 * so a logged 0 means nothing matched. getThreadId matches on this name, so a renamed row is
	 * found only under the new one.
	 */
	public synchronized void UpdateUserNickName(String nickname, String nicknameid)
	{
		
		ContentValues values = new ContentValues();
		values.put(key_pname_lst, nickname);
		

		SQLiteDatabase db = NoNameApplication.getWritableDatabase();
		
		int r=db.update(TABLE_CONTACT_LIST, values,key_to_id_lst + "=? AND "+key_phno_lst +"=?", new String[] { nicknameid,""});
Log.d("update_nickname",""+r);

	}

}
