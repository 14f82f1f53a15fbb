/*
 * Keeps the device phone book, a local contact store and the server in step for the app account.
 * Each sync request is queued on one worker thread, and a preference flag chooses between a
 * first-run path that only copies stored contacts into the phone book and a full path. The full
 * path reads every device number, upserts it locally and uploads it in batches of 500 through
 * LoadContacts. It then adds raw contacts for stored entries that have a server id but are not yet
 * in the phone book, and pulls the block list. Shared state is the default preferences (user id,
 * sync flag), the ContactHandler store and the single-thread executor.
 */
package com.TelriLia.accountoauth;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.Block;
import com.TelriLia.models.BlockList;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sync adapter for the app account. The first run copies locally stored contacts into the phone
 * book. Later runs read the device contacts, upload them in batches, store what the server
 * returns, then rewrite the phone book and load the block list.
 */
class NoNameSyncAdapter extends AbstractThreadedSyncAdapter {
	public static final String TAG = "NoNameSyncAdapter";

	SharedPreferences prefs;
	ContactHandler contactHandler;

	/**
	 * Set up the sync adapter
	 */
	Context mContext = getContext();

	public NoNameSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
		// Field initializers run right after super(...), so mContext already holds the base
		// adapter's context; the argument is used only when that is null.
		if (mContext==null)
			mContext = context;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		contactHandler = new ContactHandler(mContext);
	}

	/**
	 * Set up the sync adapter. This form of the constructor maintains
	 * compatibility with Android 3.0 and later platform versions
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NoNameSyncAdapter(Context context, boolean autoInitialize,
			boolean allowParallelSyncs) {
		// Same setup as the two-argument form; allowParallelSyncs goes only to the base class.
		super(context, autoInitialize, allowParallelSyncs);

		mContentResolver = context.getContentResolver();
		if (mContext==null)
			mContext = context;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		contactHandler = new ContactHandler(mContext);
	}

	/*
	 * Hands the sync work to a single-thread executor.
	 */
	@Override
	public void onPerformSync(Account account, Bundle bundle, String string,
			ContentProviderClient client, SyncResult syncResult) {
		Log.e(TAG, "onPerformSync ...");
		// Returns as soon as the task is queued; the single worker runs queued syncs one at a
		// time, in order.
		threadPoolExecutor.execute(syncRunnable);
	}

	/*
	 * A {@link ContentResolver} for accessing the provider.
	 */
	final ContentResolver mContentResolver;
	/**
	 * One thread, so syncs and the phone book writes queued by GetAllContact run one after
	 * another, never at once.
	 */
	ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
	Runnable syncRunnable = new Runnable() {

		@Override
		public void run() {
			// The flag stays false until a first run has started its phone-book copy; after that
			// every run takes the full path.
			if (prefs.getBoolean(General.IsSync, false))
				/**
				 * update all contact
				 */
				new GetAllContact().execute();
			else {
				// ------------------add contacts to phone book
				SharedPreferences.Editor e = prefs.edit();
				// Committed before the copy below, so a copy that throws is not retried on the
				// next run.
				e.putBoolean(General.IsSync, true);
				e.commit();
				ArrayList<PhoneBookUserEntity> localContacts = contactHandler
						.getAllContactSync();

				// The account is looked up by type here rather than taken from the onPerformSync
				// arguments.
				Account currentAccount = NoNameAccountService
						.GetAccount(NoNameSyncUtils.ACCOUNT_TYPE);
				performWriteContactsToPhoneBookInternal(mContext,
						currentAccount, localContacts);
			}

		}
	};

	/**
	 * Uploads one batch under the stored user id. On success the batch vector is emptied and each
	 * returned entity is given a thread id and saved locally. Offline, nothing is uploaded and a
	 * toast is shown; exceptions go to HandleException.
	 */
	private void LoadContacts(Vector<PhoneBookUserEntity> contact) {
		Vector<PhoneBookUserEntity> syncedContacts = contact;

		Boolean error = false;
		try {
			if (General.isOnline(mContext))// means if connect to web
			{
				ParsedResponse data = Soap.apiSyncContact(
						prefs.getString(General.pref_UserId, ""), "0", contact);
				if (!data.error) {
					contact.clear();
					syncedContacts = (Vector<PhoneBookUserEntity>) data.o;
					for (int i = 0; i < syncedContacts.size(); i++) {
						PhoneBookUserEntity ph = syncedContacts.get(i);
						// Failures are swallowed per entity so one bad record does not stop the
						// rest of the batch.
						try {
							// Thread id is the user id string followed by the server id, e.g. user
							// 17 and id 42 give "1742".
							ph.setThreadId(prefs.getString(General.pref_UserId, "")
									+ ph.getId());
							contactHandler.updateContactFromServer(ph);
						} catch (Exception e) {

						}
					}
					// Sent once per batch, after every returned entity has been stored, so
					// listeners reload the whole batch.
					Intent int_update = new Intent("com.teranor.NoName.UPDATE_CONTACT");
					mContext.sendBroadcast(int_update);
					error = false;
				} else {
					error = true;
				}

			} else {
				error = true;
				// Called from a worker thread, so the toast is shown from the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "no internet connection",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			HandleException.catchException(e, true);
			error = true;
		}
	}

	/**
	 * Returns every device phone number in one comma-separated string. A leading 0 is dropped
	 * unless the number starts with +, then all non-digits are removed: "0912 345" becomes
	 * "912345" and "+98 912" becomes "98912". Numbers left empty are skipped, and with no contacts
	 * the result is an empty string.
	 */
	public String fetchContacts() {

		String phoneNumber = null;

		String CONTENT_ID = Contacts._ID;
		String HAS_PHONE_WITH_CONACTS = Contacts.HAS_PHONE_NUMBER;

		Uri CONTENT_URI = Contacts.CONTENT_URI;

		Uri PhoneCONTENT_URI = Phone.CONTENT_URI;
		String Phone_CONTACT_ID = Phone.CONTACT_ID;
		String NUMBER = Phone.NUMBER;

		String numbers = "";

		ContentResolver contentResolver = mContext.getContentResolver();

		Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null,
				null);

		// Loop for every contact in the phone
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				String contact_id = cursor.getString(cursor
						.getColumnIndex(CONTENT_ID));
				// HAS_PHONE_NUMBER is read as text and parsed; only contacts with a number get the
				// second, per-contact query.
				int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex(HAS_PHONE_WITH_CONACTS)));

				if (hasPhoneNumber > 0) {

					// Query and loop for every phone number of the contact
					Cursor phoneCursor = contentResolver.query(
							PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?",
							new String[] { contact_id }, null);

					while (phoneCursor.moveToNext()) {
						phoneNumber = phoneCursor.getString(phoneCursor
								.getColumnIndex(NUMBER));
						if (phoneNumber == null)
							continue;
						if (!phoneNumber
								.startsWith("+")
								&& phoneNumber.startsWith("0"))
							phoneNumber = phoneNumber.substring(1,
									phoneNumber.length());
						phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
						if ((phoneNumber != null)
								&& !(phoneNumber.trim().equals(""))) {

							if (TextUtils.isEmpty(numbers))
								numbers += phoneNumber;
							else
								numbers += ("," + phoneNumber);
						}
					}
					phoneCursor.close();

				}

			}
		}
		cursor.close();

		return numbers;

	}

	/**
	 * Full sync task. doInBackground walks the device contacts like fetchContacts but keeps a
	 * leading 0 and pairs each number with the contact's display name. count tracks the size of
	 * the pending upload batch.
	 */
	public class GetAllContact extends AsyncTask<String, Void, Void> {
		private String Projectname;
		private ParsedResponse response;
		private String uid;
		private String message = "";
		private Boolean error = false;
		private int count;
		private Vector<PhoneBookUserEntity> contacts = new Vector<PhoneBookUserEntity>();
		private Vector<PhoneBookUserEntity> contactList = new Vector<PhoneBookUserEntity>();

		@Override
		protected Void doInBackground(String... params) {
			// Emptied first so the list holds only numbers read in this run.
			contactList.clear();

			try {

				String phoneNumber = null;
				String NAME = ContactsContract.Contacts.DISPLAY_NAME;
				String CONTENT_ID = Contacts._ID;
				String HAS_PHONE_WITH_CONACTS = Contacts.HAS_PHONE_NUMBER;

				Uri CONTENT_URI = Contacts.CONTENT_URI;

				Uri PhoneCONTENT_URI = Phone.CONTENT_URI;
				String Phone_CONTACT_ID = Phone.CONTACT_ID;
				String NUMBER = Phone.NUMBER;

				String name = "";

				ContentResolver contentResolver = mContext
						.getContentResolver();

				Cursor cursor = contentResolver.query(CONTENT_URI, null, null,
						null, null);

				// Loop for every contact in the phone
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {

						String contact_id = cursor.getString(cursor
								.getColumnIndex(CONTENT_ID));
						name = cursor.getString(cursor.getColumnIndex(NAME));
						int hasPhoneNumber = Integer.parseInt(cursor
								.getString(cursor
										.getColumnIndex(HAS_PHONE_WITH_CONACTS)));

						if (hasPhoneNumber > 0) {

							// Query and loop for every phone number of the
							// contact
							Cursor phoneCursor = contentResolver.query(
									PhoneCONTENT_URI, null, Phone_CONTACT_ID
											+ " = ?",
									new String[] { contact_id }, null);

							while (phoneCursor.moveToNext()) {
								phoneNumber = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(NUMBER));
								if (phoneNumber == null)
									continue;
								phoneNumber = phoneNumber.replaceAll(
										"[^\\d]", "");
								if ((phoneNumber != null)
										&& !(phoneNumber.trim().equals(""))) {
									PhoneBookUserEntity contact = new PhoneBookUserEntity();
									contact.setPhoneBookName(name);
									contact.setPhoneNumber(phoneNumber);
									contact.setIsMember("0");
									// contacts is the pending upload batch; contactList collects
									// every number read in this run.
									contacts.add(contact);

									contactList.add(contact);
									count++;
									// check if contact already exist
									if (contactHandler
											.PhoneNumExist(phoneNumber))
										contactHandler.updateContact(contact);
									else
										contactHandler.addContact(contact);
									// send contacts to the server in batches of 500
									if (count >= 500) {
										// Restarts the batch count; with 1,200 numbers, uploads
										// happen after the 500th and 1,000th, and the call after
										// the loop sends the last 200.
										count = 0;

										LoadContacts(contacts);
										contacts.clear();
									}
								}
							}
							phoneCursor.close();

						}

					}
					// The check holds for any count, so this call runs on every scan that found
					// contacts, with an empty batch when nothing is left over.
					if (count >= 0) {

						LoadContacts(contacts);
						contacts.clear();
					}
				}
				cursor.close();
			} catch (Exception e) {
				HandleException.catchException(e, true);

			}
			return null;
		}

		/**
		 * Runs after the local store has been updated, so the phone book is written from the fresh
		 * data, on the sync thread rather than the main thread. The block list is fetched as well.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Queued behind any pending sync on the single worker; the block-list task started
			// below does not wait for this write.
			threadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// -----------------get all contact and add to contact book
					ArrayList<PhoneBookUserEntity> localContacts = contactHandler
							.getAllContactSync();

					Account currentAccount = NoNameAccountService
							.GetAccount(NoNameSyncUtils.ACCOUNT_TYPE);
					performWriteContactsToPhoneBookInternal(mContext, currentAccount,
							localContacts);
				}
			});
			// we get all block user
			new GetAllBlockList().execute();
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds, under the given account, each contact that has a server id but no raw contact yet;
	 * existing raw contacts are neither updated nor removed. Contacts are matched by server id,
	 * which is kept in RawContacts.SYNC2.
	 */
	public static void performWriteContactsToPhoneBookInternal(Context mContext,
			Account currentAccount, ArrayList<PhoneBookUserEntity> contactsArray) {

		try {
			Cursor cursor;
			Uri rawContactUri = RawContacts.CONTENT_URI
					.buildUpon()
					.appendQueryParameter(RawContacts.ACCOUNT_NAME,
							currentAccount.name)
					.appendQueryParameter(RawContacts.ACCOUNT_TYPE,
							currentAccount.type).build();
			// The account query parameters limit the result to this account's raw contacts.
			cursor = mContext.getContentResolver().query(rawContactUri,
					new String[] { BaseColumns._ID, RawContacts.SYNC2 }, null,
					null, null);

			// Build hash set of arrayOfContacts already added to the address
			// book
			HashMap<Integer, Long> bookContacts = new HashMap<Integer, Long>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Key is SYNC2 read as an int (the server id); value is the raw contact _ID.
					bookContacts.put(cursor.getInt(1), cursor.getLong(0));
				}
				cursor.close();

				for (PhoneBookUserEntity myContact : contactsArray) {
					// Contacts with an empty id are skipped. Ids must parse as integers; one that
					// does not throws, the catch below takes it, and the contacts after it are not
					// added.
					if (!TextUtils.isEmpty(myContact.getId())
							&& !bookContacts.containsKey(Integer
									.valueOf(myContact.getId())))
						addContactToPhoneBook(mContext, currentAccount,
								myContact, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one read-only raw contact for the account with a name row and an app-specific data
	 * row, and returns the new raw contact id. Returns -1 when an argument is null, the phone
	 * number is empty, or the batch fails. With check set, this account's raw contacts whose SYNC2
	 * equals the contact id are deleted first, so the user is not listed twice.
	 */
	public static long addContactToPhoneBook(Context context,
			Account account, PhoneBookUserEntity myContact,
			boolean check) {
		if (context == null || account == null || myContact == null) {
			return -1;
		}

		long rawContactId = -1;

		// Put the data in the contacts provider
		ContentProviderOperation.Builder builder;
		ArrayList<ContentProviderOperation> operationList = null;
		ContentResolver resolver = context.getContentResolver();
		if (myContact.getPhoneNumber().length() != 0) {
			if (check) {
				// remove an existing raw contact for this user first
				try {
					// CALLER_IS_SYNCADAPTER makes the provider remove the rows outright instead of
					// only flagging them deleted.
					Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
							.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
							.appendQueryParameter(RawContacts.ACCOUNT_NAME,
									account.name)
							.appendQueryParameter(RawContacts.ACCOUNT_TYPE,
									account.type).build();
					resolver.delete(rawContactUri,
							RawContacts.SYNC2 + " = " + myContact.getId(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			operationList = new ArrayList<ContentProviderOperation>();

			// SYNC1 holds the number and SYNC2 the server id; the phone book write and the deletes
			// match on SYNC2.
			builder = ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_NAME, account.name)
					.withValue(RawContacts.ACCOUNT_TYPE, account.type)
					.withValue(RawContacts.SYNC1, myContact.getPhoneNumber())
					.withValue(RawContacts.SYNC2, myContact.getId())
					.withValue(RawContacts.RAW_CONTACT_IS_READ_ONLY, 1);

			// This insert must stay first: the data rows below point to its result through
			// back-reference index 0.
			operationList.add(builder.build());

			// phone name
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(
							StructuredName.RAW_CONTACT_ID, 0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							StructuredName.DISPLAY_NAME,
							myContact.getPhoneBookName());
			operationList.add(builder.build());

			// App-specific row carrying the number and, in DATA4, the server id.
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(
							StructuredName.RAW_CONTACT_ID, 0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							"vnd.android.cursor.item/vnd.com.NoName.app.profile")
					.withValue(Phone.NUMBER, myContact.getPhoneNumber())
					.withValue(Phone.TYPE, "NoName SMS")
					.withValue(Phone.LABEL,
							myContact.getPhoneNumber())
					.withValue(Data.DATA4, myContact.getId());
			operationList.add(builder.build());
			try {
				// All three inserts go in one applyBatch call.
				ContentProviderResult[] result = resolver.applyBatch(
						ContactsContract.AUTHORITY, operationList);

				try {
					// result[0] belongs to the raw contact insert; the last path segment of its
					// URI is the new row id, and a parse failure leaves -1.
					rawContactId = Long.parseLong(result[0].uri
							.getLastPathSegment());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rawContactId;
	}

	/**
	 * Removes this account's raw contacts whose SYNC2 equals uid, as a sync adapter, so the rows
	 * are removed outright; failures are only printed.
	 */
	private void deleteContactFromPhoneBook(Context mContext,
			Account currentAccount, int uid) {
		ContentResolver resolver = mContext.getContentResolver();

		try {
			Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(RawContacts.ACCOUNT_NAME,
							currentAccount.name)
					.appendQueryParameter(RawContacts.ACCOUNT_TYPE,
							currentAccount.type).build();
			resolver.delete(rawContactUri, RawContacts.SYNC2 + " = " + uid,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the server block list for the stored user and mirrors it into the local store.
	 */
	public class GetAllBlockList extends AsyncTask<String, Void, Void> {
		private ParsedResponse response;
		private String message = "";
		private String userId;
		private Boolean error = false;
		private ArrayList<BlockList> blockLists = new ArrayList<BlockList>();
		private int count;

		@Override
		protected void onPreExecute() {
			// Read on the calling thread before doInBackground starts, so the background work uses
			// one fixed user id.
			userId = prefs.getString(General.pref_UserId, "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				response = Soap.apiGetBlockList(userId);
				if (!response.error) {
					blockLists = (ArrayList<BlockList>) response.o;

					// if current block user is mine, i say this user block,
					// else this user block me
					for (int i = 0; i < blockLists.size(); i++) {
						BlockList bl = blockLists.get(i);
						// Sender entries set isBlock to 1 and isBlockMe to 0, receiver entries set
						// only isBlockMe, and entries naming neither are ignored. An existing
						// thread row is updated, otherwise a new one is added.
						if (bl.fromId.equals(userId)) {
							Block b = new Block();
							b.thrId = bl.threadId;
							b.isBlock = "1";
							b.isBlockMe = "0";
							if (contactHandler.BlockThreadExists(bl.threadId))
								contactHandler.UpdateBlockThread(b);
							else
								contactHandler.addBlockThread(b);
							contactHandler.UpdateUserBlock(bl.threadId, "1");
						} else if (bl.toId.equals(userId)) {
							Block b = new Block();
							b.thrId = bl.threadId;
							b.isBlockMe = "1";
							if (contactHandler.BlockThreadExists(bl.threadId))
								contactHandler.UpdateBlockThreadMe(b);
							else
								contactHandler.addBlockThreadMe(b);
							contactHandler.UpdateUserBlockMe(bl.threadId, "1");
						}
					}

				}

			} catch (Exception e) {
				// A failure stops the loop; entries already applied stay in the store.
				HandleException.catchException(e, true);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
