/*
 * Content provider with one job: it opens a file from the app's files directory for reading,
 * chosen by the last segment of the URI path. Query, insert, update and delete do nothing and
 * return null or 0.
 */
package com.rentatro.kms.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read a downloaded package: content://<app package>.download/<file name>
 * opens that file of the app's files directory, where Downloader saves it, read-only. Not
 * exported; Downloader grants read access to the one URI it hands on.
 */
public class DownloadProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
