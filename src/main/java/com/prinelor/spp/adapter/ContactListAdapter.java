/*
 * Shows ContactItem entries in contact_line rows with an id, a title and a photo. getView starts
 * from the default contact picture. When the item has a positive photoId, it replaces that with
 * the photo streamed from the contacts provider. Rows without a photo, and rows whose lookup finds
 * no photo, keep the default.
 */
package com.prinelor.spp.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinelor.spp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ContactListAdapter extends BaseAdapter {

	private Context context;
	/** contacts数据集合 */
	private ArrayList contacts;

	public ContactListAdapter(Context context, ArrayList contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	public int getCount() {
		return this.contacts.size();
	}

	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_line, null);
		}

		View view = convertView.findViewById(R.id.contact_img);
		ContactItem contactItem = (ContactItem) contacts.get(position);
		// The default is decoded again on every bind, so a recycled row never keeps another
		// contact's photo.
		Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.ic_contact_picture);

		if (contactItem.photoId > 0) {
			Long contactId = contactItem.id;
			// The photo is read by the raw contact's contact, not by photoId.
			Uri lookupUri = ContactsContract.RawContacts.getContactLookupUri(
					this.context.getContentResolver(), ContentUris.withAppendedId(
							ContactsContract.RawContacts.CONTENT_URI, contactId));
			// A null lookup uri skips the photo query and keeps the default bitmap.
			InputStream photo_stream = lookupUri == null ? null : ContactsContract.Contacts
					.openContactPhotoInputStream(
							this.context.getContentResolver(), lookupUri);
			if (photo_stream != null) {
				bmp = BitmapFactory.decodeStream(photo_stream);
				// Errors from close are ignored because the bitmap is already decoded.
				try {
					photo_stream.close();
				} catch (IOException e) {
				}
			}
		}
		ImageView iv = (ImageView) view.findViewById(R.id.contact_img);
		iv.setImageBitmap(bmp);

		((TextView) convertView.findViewById(R.id._id)).setText(String
				.valueOf(((ContactItem) contacts.get(position)).id));
		((TextView) convertView.findViewById(R.id.contact_title))
				.setText(((ContactItem) contacts.get(position)).displayName);

		return convertView;
	}

}
