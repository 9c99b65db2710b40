package com.tellavel.tools.mp4cutter.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's media scanner, whose Robolectric shadow never calls back: it reports each
 * path as scanned at once, on its own thread as the real scanner does, and returns when it is done.
 * MediaStoreProvider reads the files anew on every query, so nothing else is to be done.
 * Registered for the tests and the start in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
            final MediaScannerConnection.OnScanCompletedListener callback) {
        Thread scanner = new Thread() {
            public void run() {
                for (String path : paths) {
                    if (callback != null)
                        callback.onScanCompleted(path, null);
                }
            }
        };
        scanner.start();
        try {
            scanner.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
