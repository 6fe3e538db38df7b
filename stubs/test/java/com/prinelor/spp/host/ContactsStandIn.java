package com.prinelor.spp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's contacts provider, which Robolectric lacks: it keeps each raw
 * contact's name and phone number as they are inserted, and answers a phone lookup by display name
 * and number. A test registers it with Robolectric.setupContentProvider under ContactsContract's
 * authority.
 */
public class ContactsStandIn extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<>();

	/** Each raw contact as {name, number}, in the order inserted. */
	public synchronized List<String[]> contacts() {
		return new ArrayList<>(contacts);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(RawContacts.CONTENT_URI)) {
			contacts.add(new String[2]);
			return ContentUris.withAppendedId(uri, contacts.size());
		}
		String[] contact = contacts.get(values.getAsInteger(Data.RAW_CONTACT_ID) - 1);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE)))
			contact[0] = values.getAsString(StructuredName.GIVEN_NAME);
		else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE)))
			contact[1] = values.getAsString(Phone.NUMBER);
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	/** Phone rows; with selection arguments, those whose display name and number are them. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
		for (String[] contact : contacts)
			if (args == null || args[0].equals(contact[0]) && args[1].equals(contact[1])) cursor.addRow(contact);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
