/*
 * Holds the content URIs used to reach the log provider, a UriMatcher that tells the collection
 * URI from a single-item URI, and a helper that turns a phone number into a contact display name.
 * callLogItemUri and mmsUri end in segments 0 and 1, which LogTarget reads to pick the CallLog or
 * Mms table.
 */
package com.prinelor.spp.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.prinelor.spp.R;

public final class SocBlueUris {

	public static final Uri itemUri = Uri.parse("content://com.raldatec.socblue/item");
	public static final Uri callLogItemUri = Uri.parse("content://com.raldatec.socblue/item/"+0);
	public static final Uri mmsUri = Uri.parse("content://com.raldatec.socblue/item/"+1);
	/**
	 * The root code is UriMatcher.NO_MATCH. Code 1 matches the bare collection and code 2
	 * matches item followed by any number.
	 */
	static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.raldatec.socblue", "item", 1);
		uriMatcher.addURI("com.raldatec.socblue", "item/#", 2);
	}
	
	/**
	 * Returns the number itself when no contact matches, the first matching display name when one
	 * does, and a localized placeholder string when number is null or empty.
	 */
	public static String resolveContactName(Context context, String number) {
		String name = number;
		if(number != null && !number.equals("")) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  
                Uri.encode(number));  
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri,  
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,  
                null, null);
		
        if (cursor.getCount() > 0) {  
            cursor.moveToFirst();  
               name = cursor.getString(cursor.getColumnIndex(  
                   ContactsContract.PhoneLookup.DISPLAY_NAME));  
        } 
        cursor.close();
		} else {
			name = context.getString(R.string.phone_number_miss);
		}
        
        return name;
    } 
	
}
