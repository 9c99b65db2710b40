package com.tellavel.tools.mp4cutter.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's media scanner, whose Robolectric shadow never calls back: it reports each
 * path as scanned at once. MediaStoreProvider reads the files anew on every query, so nothing else
 * is to be done. Registered for the tests and the start in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null)
                callback.onScanCompleted(path, null);
        }
    }
}
