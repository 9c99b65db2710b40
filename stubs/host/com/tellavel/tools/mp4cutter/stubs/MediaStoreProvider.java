package com.tellavel.tools.mp4cutter.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Stand-in for Android's media store, which Robolectric lacks. Every query builds the video table
 * (_id, _data) of the video files under external storage, numbered in path order, in an in-memory
 * SQLite table, which applies the selection, its arguments and the order; both volumes answer the
 * same table. Registered by the tests and the start for the authority "media"; the app's manifest
 * does not declare it.
 */
public class MediaStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT)");
        addVideos(db, Environment.getExternalStorageDirectory());
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void addVideos(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addVideos(db, file);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type != null && type.startsWith("video/")) {
                    ContentValues values = new ContentValues();
                    values.put("_data", file.getPath());
                    db.insert("video", null, values);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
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
