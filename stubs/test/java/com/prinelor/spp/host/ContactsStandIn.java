// Stand-in for the phone's contacts provider, which Robolectric as the host does not have. It keeps
// raw contacts and their name and phone rows in SQLite and answers the phone, phone-lookup, data
// and raw-contact URIs that the app and its service use; every raw contact is its own contact.
package com.prinelor.spp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {
	private static final int PHONES = 1, LOOKUP = 2, DATA = 3, RAW = 4, RAW_ID = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_ID);
	}

	private SQLiteDatabase db;

	/** Registers a fresh, empty contacts store for the current test. */
	public static ContactsStandIn install() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
				+ " account_name TEXT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id,"
				+ " display_name, display_name AS sort_key, 0 AS photo_id, data1, data2, data3 FROM data"
				+ " JOIN raw_contacts ON raw_contacts._id = raw_contact_id WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		switch (MATCHER.match(uri)) {
		case PHONES:
			return db.query("phones", projection, selection, args, null, null, order);
		case LOOKUP:
			return db.query("(SELECT contact_id AS _id, display_name, data1 AS number FROM phones)", projection,
					"number = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		case DATA:
			return db.query("data", projection, selection, args, null, null, order);
		case RAW:
			return db.query("raw_contacts", projection, selection, args, null, null, order);
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case RAW:
			id = db.insert("raw_contacts", null, values);
			break;
		case DATA:
			id = db.insert("data", null, values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				ContentValues name = new ContentValues();
				String display = values.getAsString(StructuredName.DISPLAY_NAME); // else built from the given name
				name.put("display_name", display != null ? display : values.getAsString(StructuredName.GIVEN_NAME));
				db.update("raw_contacts", name, "_id = ?", new String[] { values.getAsString("raw_contact_id") });
			}
			break;
		default:
			return null;
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count;
		switch (MATCHER.match(uri)) {
		case DATA:
			count = db.delete("data", selection, args);
			break;
		case RAW_ID:
			String[] id = new String[] { uri.getLastPathSegment() };
			db.delete("data", "raw_contact_id = ?", id);
			count = db.delete("raw_contacts", "_id = ?", id);
			break;
		default:
			return 0;
		}
		changed();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = MATCHER.match(uri) == DATA ? db.update("data", values, selection, args) : 0;
		changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
	}
}
