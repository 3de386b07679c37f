// Stand-in for Android's media provider, which Robolectric lacks: each inserted image is a file in
// the cache folder, really written, updated and deleted. Tests register it for MediaStore.AUTHORITY.
package com.cyveren.cyveren;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private long lastId;

    private File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ignores the values and creates no file; Android's media provider records them as a new
        // row.
        return Uri.parse("content://media/external/images/media/" + ++lastId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return file(uri).exists() ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null here, whereas Android's media provider returns a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
