/*
 * Binds only the PHOTO_ID column of a contact search row. Other columns return false, so
 * SimpleCursorAdapter sets them itself.
 */
package com.prinelor.spp.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.prinelor.spp.R;

import java.io.InputStream;

final class ContactSearchViewBinder implements SimpleCursorAdapter.ViewBinder {

    final ContactSearchAdapter adapter;
    /**
     * This is a constant false, so every photo cell gets the ic_contact_picture resource and no
     * photo stream is opened.
     */
    final private boolean showPhoto = false;
    private final Context context;

    ContactSearchViewBinder(ContactSearchAdapter mAdapter, Context mContext) {
        this.adapter = mAdapter;
        this.context = mContext;
    }

    public final boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean rtnFlag = false;

        if (columnIndex == cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) {
            if (showPhoto) {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_contact_picture);
                // When photos are enabled, a positive photo id loads the photo through a Contacts
                // uri built from the row's raw_contact_id. Otherwise the default picture stays.
                if (cursor.getLong(columnIndex) > 0) {
                Long contactId = cursor.getLong(cursor.
                        getColumnIndex("raw_contact_id"));
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);
                bmp = BitmapFactory.decodeStream(photo_stream);
                }
                
                ((ImageView) view.findViewById(R.id.contact_img)).setImageBitmap(bmp);
            } else {
                ((ImageView) view.findViewById(R.id.contact_img)).setImageResource(
                        R.drawable.ic_contact_picture);
            }
            
            // Returning true stops SimpleCursorAdapter from also binding the photo id column
            // itself.
            rtnFlag = true;
        }

        return rtnFlag;
    }

}
