/*
 * Keeps contacts in an in-memory SQLite database that is lost with the process and answers only
 * the six URI paths in the matcher, unlike the Android contacts provider, which persists its data
 * and serves many more paths.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), over an in-memory
 * SQLite database. It holds raw contacts and their data rows, and answers what the app asks of it:
 * Contacts (one contact per raw contact: _id, display_name, has_phone_number as text), Phone rows
 * filtered by contact_id, PhoneLookup by number (digits compared), Email filter by address,
 * RawContacts of an account (account_name/account_type query parameters). A delete marks raw
 * contacts deleted, or removes them with their data when the caller is a sync adapter. Each change
 * notifies observers of Contacts.CONTENT_URI.
 */
public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, PHONES = 2, LOOKUP = 3, EMAILS = 4, RAW = 5, DATA = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(a, "data/emails/filter/*", EMAILS);
		MATCHER.addURI(a, "raw_contacts", RAW);
		MATCHER.addURI(a, "data", DATA);
	}
	private static final String NAME = "(SELECT data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "')";
	private static final String DIGITS = "replace(replace(replace(replace(replace(data1,' ',''),'-',''),'(',''),')',''),'+','')";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
						+ " sync1 TEXT, sync2 TEXT, raw_contact_is_read_only INTEGER, deleted INTEGER DEFAULT 0)");
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
				// Each raw contact is its own contact here, whereas Android joins raw contacts
				// into aggregated contacts.
				d.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + NAME + " AS display_name, CAST(EXISTS(SELECT 1 FROM data p"
						+ " WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE
						+ "') AS TEXT) AS has_phone_number FROM raw_contacts r WHERE r.deleted = 0");
				d.execSQL("CREATE VIEW data_v AS SELECT d.*, r._id AS contact_id, " + NAME + " AS display_name"
						+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "data_v", where = null;
		ArrayList<String> args = new ArrayList<String>();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case PHONES:
			where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
			break;
		case LOOKUP:
			// A number matches only if its digits equal the URI's digits exactly, while Android
			// matches phone numbers more loosely.
			table = "(SELECT contact_id AS _id, data1 AS number, display_name FROM data_v WHERE mimetype = '"
					+ Phone.CONTENT_ITEM_TYPE + "' AND " + DIGITS + " = ?)";
			args.add(uri.getLastPathSegment().replaceAll("[^\\d]", ""));
			break;
		case EMAILS:
			where = "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' AND lower(data1) = lower(?)";
			args.add(uri.getLastPathSegment());
			break;
		case RAW:
			table = "raw_contacts";
			where = "deleted = 0";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		where = and(where, accountSelection(uri, args));
		where = and(where, selection);
		if (selectionArgs != null) {
			for (String s : selectionArgs)
				args.add(s);
		}
		return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
	}

	/** Applies the whole batch in one transaction, so other threads see all of it or none. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike Android, which returns the MIME type of each
		// contacts URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != RAW && match != DATA)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = db.insertOrThrow(match == RAW ? "raw_contacts" : "data", null, values);
		changed();
		return ContentUris.withAppendedId(match == RAW ? RawContacts.CONTENT_URI : Data.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != RAW)
			throw new IllegalArgumentException("Unknown URI " + uri);
		ArrayList<String> args = new ArrayList<String>();
		String where = and(accountSelection(uri, args), selection);
		if (selectionArgs != null) {
			for (String s : selectionArgs)
				args.add(s);
		}
		String[] a = args.toArray(new String[0]);
		int n;
		if (uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
			n = db.delete("raw_contacts", where, a);
			db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
		} else {
			ContentValues v = new ContentValues();
			v.put(RawContacts.DELETED, 1);
			n = db.update("raw_contacts", v, where, a);
		}
		changed();
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This stub rejects every update, while Android's contacts provider supports updates.
		throw new UnsupportedOperationException("update " + uri);
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	private static String accountSelection(Uri uri, ArrayList<String> args) {
		String where = null;
		for (String key : new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE }) {
			String value = uri.getQueryParameter(key);
			if (value != null) {
				where = and(where, key + " = ?");
				args.add(value);
			}
		}
		return where;
	}

	private static String and(String a, String b) {
		if (a == null || b == null)
			return a == null ? b : a;
		return "(" + a + ") AND (" + b + ")";
	}

	/**
	 * Adds a device contact (raw contact, name and phone rows) through the resolver, as a user's
	 * contacts app would. Returns the contact id.
	 */
	public static long addContact(ContentResolver resolver, String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
		}
		return ContentUris.parseId(resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
	}
}
