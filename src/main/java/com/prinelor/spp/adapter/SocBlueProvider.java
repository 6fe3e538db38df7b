/*
 * Serves one SQLite database through the ContentProvider calls, and LogTarget resolves the table
 * for each uri. Writes notify observers through notifyUri. query registers its cursor on the same
 * uri, so open cursors see the change notice. The database helper is static: the first onCreate
 * creates it and every provider instance in the process shares it.
 */
package com.prinelor.spp.adapter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class SocBlueProvider extends ContentProvider {

    private static SQLiteOpenHelper dbHelper;

    // Notifies observers unless the uri's "notify" parameter is something other than "true"
    private void notifyUri(Uri uri) {
        String isNotify = uri.getQueryParameter("notify");
        if (isNotify == null || "true".equals(isNotify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogTarget log = new LogTarget(uri);
        int delres = dbHelper.getWritableDatabase().delete(log.tableName,
                selection, selectionArgs);
        // Observers are notified only when the delete removed at least one row.
        if (delres > 0) {
            notifyUri(uri);
        }
        return delres;
    }

    @Override
    public String getType(Uri uri) {

        String type = null;
        // Match code 1 (item) and code 2 (item/0 or item/1, each a whole table) are directory
        // uris. Any other uri throws rather than returning null.
        switch (SocBlueUris.uriMatcher.match(uri)) {
        case 1:
            type = "vnd.android.cursor.dir/vnd.com.fise.socblue";
            break;
        case 2:
            type = "vnd.android.cursor.dir/vnd.com.fise.socblue";
            break;
        default:
            throw new IllegalArgumentException("getType Error Uri: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        LogTarget log = new LogTarget(uri);
        // With "_id" as the null-column hack, empty values still insert a row, with a null _id.
        long rowid = dbHelper.getWritableDatabase().insert(log.tableName,
                "_id", initialValues);
        // insert returns -1 on failure, and this turns that into an exception instead of returning
        // a null uri.
        if (rowid < 0) {
            throw new SQLiteException("Unable to insert " + initialValues
                    + " for " + uri);
        }
        // Observers are notified with the new row's uri, for example the uri plus "/5" for rowid
        // 5.
        uri = ContentUris.withAppendedId(uri, rowid);
        notifyUri(uri);
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only the first provider to start creates the helper; later instances reuse it.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this, getContext(), "fiseSocBlueDb.db");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        LogTarget log = new LogTarget(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        qb.setTables(log.tableName);
        // With no sort order given, rows come back with the highest _id first.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "_id desc";
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // A notifyChange on this uri, such as one from notifyUri, signals this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        LogTarget log = new LogTarget(uri);
        int updateres = dbHelper.getWritableDatabase().update(log.tableName,
                values, selection, selectionArgs);
        // Like delete, an update notifies observers only when some row changed.
        if (updateres > 0) {
            notifyUri(uri);
        }
        return updateres;
    }

}
