/*
 * Finds contact photos in the device contacts provider and falls back to a bundled default
 * picture. findContactPhoto checks a static in-memory list first, then queries contacts by name
 * and number. It records each lookup whose query returned a row. getContactPhoto reads a photo
 * straight from a contact id and bypasses the list. Both methods share the lazily decoded default
 * bitmap.
 */
package com.prinelor.spp.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.prinelor.spp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

public final class ContactPhotoCache {
  
  private static Bitmap defaultPhoto = null;
  
  /**
   * Entries are kept in insertion order and lookups scan from the start, so the oldest matching
   * entry wins. This class never removes entries.
   */
  private static LinkedList photoCache = new LinkedList();
  
  /**
   * Decodes the default picture only on the first call; later calls return the same bitmap.
   */
  private static Bitmap loadDefaultPhoto(final Context context) {
    if (defaultPhoto == null) {
      defaultPhoto =
          BitmapFactory.decodeResource(context.getResources(),
              R.drawable.ic_contact_picture);
    }
    return defaultPhoto;
  }
  
  public static Bitmap getContactPhoto(final Context context,
      final long photoContactId) {
    
    // Starts from the default picture, so that picture is returned whenever the contact has no
    // photo stream.
    Bitmap photo = loadDefaultPhoto(context);
    Uri uri =
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
            photoContactId);
    InputStream isContactPhoto =
        ContactsContract.Contacts.openContactPhotoInputStream(context
            .getContentResolver(), uri);
    if (isContactPhoto != null) {
      photo = BitmapFactory.decodeStream(isContactPhoto);
      try {
        isContactPhoto.close();
      } catch (IOException e) {
      }
    }
    return photo;
  }
  
  public static Bitmap findContactPhoto(final Context context,
      final String name, final String phone) {
    
    // find in cache first
    Bitmap photo = null;
    for (Iterator it = photoCache.iterator(); it.hasNext();) {
      CacheEntry ce = (CacheEntry) it.next();
      // Because && binds tighter than ||, an entry matches when either the name or the phone
      // number is equal. Each side counts only when both of its values are non-null.
      if (name != null && ce.displayName != null && name.equals(ce.displayName)
          || phone != null && ce.phoneNumber != null
          && phone.equals(ce.phoneNumber)) {
        photo = ce.photo;
        break;
      }
    }
    // A hit can hold the default picture, because lookups that found a contact without a photo are
    // cached too.
    if (photo != null) {
      return photo;
    }
    
    // not found in cache, try to find
    photo = loadDefaultPhoto(context);
    
    String[] projection =
        new String[] { ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.PHOTO_ID };
    // Both columns use LIKE with the arguments wrapped in %, so they match anywhere in the stored
    // value. For example, name "Ann" and phone "555" match "Joanna" with number "05551234". A null
    // name becomes "%%", which matches any name.
    String selection =
        new StringBuilder(ContactsContract.Data.DISPLAY_NAME).append(
            " like ? and ").append(
            ContactsContract.CommonDataKinds.Phone.NUMBER).append(" like ?")
            .toString();
    String[] selectionArgs =
        new String[] { "%" + (name == null ? "" : name) + "%",
            "%" + phone + "%" };
    Cursor c =
        context.getContentResolver().query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
            selection, selectionArgs, null);
    if (c != null) {
      // An empty result is closed without caching, so the default picture is returned and the next
      // call queries again.
      if (!c.moveToFirst()) {
        c.close();
      } else {
        // Only the first matching row is read.
        long photoId =
            c.getLong(c
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
        // A photo id of 0 or less means there is no photo. The default picture stays and is still
        // cached below.
        if (photoId > 0) {
          Long photoContactID =
              c
                  .getLong(c
                      .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
          Uri uri =
              ContentUris.withAppendedId(
                  ContactsContract.Contacts.CONTENT_URI, photoContactID);
          InputStream isContactPhoto =
              ContactsContract.Contacts.openContactPhotoInputStream(context
                  .getContentResolver(), uri);
          if (isContactPhoto != null) {
            photo = BitmapFactory.decodeStream(isContactPhoto);
            try {
              isContactPhoto.close();
            } catch (IOException e) {
            }
          }
        }
        
        // The entry is stored under the caller's name and phone, not the contact's stored values,
        // so a later call with the same arguments hits the cache.
        CacheEntry ce = new CacheEntry();
        ce.displayName = name;
        ce.phoneNumber = phone;
        ce.photo = photo;
        photoCache.addLast(ce);
        c.close();
      }
    }
    return photo;
  }
  
}
