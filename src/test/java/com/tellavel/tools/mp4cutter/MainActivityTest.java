/*
 * Runs the launcher with native graphics, so drawables paint real pixels that the tests read back.
 * pick feeds the activity BrowseActivity's result for a 2000 ms video whose metadata comes from
 * ShadowMediaMetadataRetriever. markAndCut sets both marks through the seek bar and buttons and
 * runs the cut inline. draw renders a View or a Drawable into a bitmap of the given size.
 */
package com.tellavel.tools.mp4cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.tellavel.tools.mp4cutter.custom.SeekBarBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Colour the seek bar background uses for the marked range, as the pixel checks expect.
     */
    static final int ORANGE = Color.rgb(255, 128, 0);

    /** The start: opens the launcher and saves its screen as target/screen.png. */
    @Test
    public void start() throws Exception {
        // Media queries need a provider under "media" before the launch.
        Robolectric.setupContentProvider(com.tellavel.tools.mp4cutter.stubs.MediaStoreProvider.class, "media");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(MyApp.getInstance());
        View root = activity.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // Uses the laid-out size of the decor view, and writes the file relative to the
            // working directory.
            draw(root, root.getWidth(), root.getHeight()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pickShowsTheFrameAndTheMarksFollowTheSeekBar() {
        // A small solid blue frame, so the preview's corner pixel can be checked against it.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        MainActivity activity = pick("/sdcard/Movies", "clip.mp4", frame);
        // The stored folder has no trailing slash, unlike the PATH extra.
        assertEquals("/sdcard/Movies", PreferenceManager.getDefaultSharedPreferences(activity).getString("last_path", null));

        Bitmap preview = draw(activity.preview.getBackground(), 200, 100);
        assertEquals(Color.BLUE, preview.getPixel(5, 5));
        assertEquals(Color.rgb(229, 57, 53), preview.getPixel(100, 50));

        SeekBar seekBar = activity.seekBar;
        // Max equals the 2000 ms duration.
        assertEquals(2000, seekBar.getMax());
        seekBar.setProgress(400);
        activity.findViewById(R.id.button_start).performClick();
        seekBar.setProgress(1000);
        // With no end set, the range runs from the start (x 40) to the seek position (x 100).
        Bitmap bar = draw(seekBar.getBackground(), 200, 40);
        // Range x 40 to 100: x 70 lies inside, x 120 beyond it.
        assertEquals(ORANGE, bar.getPixel(70, 20));
        assertNotEquals(ORANGE, bar.getPixel(120, 20));

        seekBar.setProgress(1300);
        activity.findViewById(R.id.button_end).performClick();
        // With the end at 1300 (x 130), moving the thumb back to 0 keeps the range at 40 to 130,
        // so x 120 is orange.
        seekBar.setProgress(0);
        SeekBarBackground marks = (SeekBarBackground) seekBar.getBackground();
        assertEquals(400, marks.getStartRecord());
        assertEquals(1300, marks.getEndRecord());
        assertEquals(ORANGE, draw(marks, 200, 40).getPixel(120, 20));

        // An hour-long video on a 1000 px bar: 50 to 55 minutes is drawn from x 833 to 917.
        marks = new SeekBarBackground(3600000, 10);
        marks.startRecord(3000000);
        marks.setProgress(3300000);
        assertEquals(ORANGE, draw(marks, 1000, 40).getPixel(875, 20));
    }

    @Test
    public void cutWritesTheMarkedRangeSnappedToSyncSamples() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        // Copies the test resource clip into Movies, where MainActivity's path will point.
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, new File(folder, "clip.mp4").toPath());
        }
        MainActivity activity = markAndCut(folder.getPath(), 400, 1300);

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The last progress the task reported is 70, and reportDone has dismissed the dialog.
        assertEquals(70, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertEquals("The cut video is saved in mp4cutter.", ShadowToast.getTextOfLatestToast());
        // 20 samples at 10 a second, sync samples at 0, 0.5, 1 and 1.5 s: 0.4 s moves to 0.5 s and
        // 1.3 s to 1.5 s, so samples 5 to 14 are kept.
        File out = new File(Environment.getExternalStorageDirectory(), "mp4cutter/clip_cut.mp4");
        assertEquals(10, MovieCreator.build(out.getPath()).getTracks().get(0).getSamples().size());
    }

    @Test
    public void cutReportsAMissingSourceAndNeedsBothMarks() {
        // The shadow supplies metadata for a missing path, so the pick succeeds but the task
        // fails.
        MainActivity activity = markAndCut("/sdcard/none", 400, 1300);
        assertEquals("Failed to cut the video.", ShadowToast.getTextOfLatestToast());

        // Only the start is set, so the end is still -1 and cut() refuses.
        activity = pick("/sdcard/none", "clip.mp4", null);
        activity.findViewById(R.id.button_start).performClick();
        activity.findViewById(R.id.button_cut).performClick();
        assertEquals("Pick a video and set the start and end marks first.", ShadowToast.getTextOfLatestToast());
    }

    private MainActivity markAndCut(String folder, int start, int end) {
        // The cut runs inside the click; idling then delivers anything posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = pick(folder, "clip.mp4", null);
        activity.seekBar.setProgress(start);
        activity.findViewById(R.id.button_start).performClick();
        activity.seekBar.setProgress(end);
        activity.findViewById(R.id.button_end).performClick();
        activity.findViewById(R.id.button_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the launcher and hands it BrowseActivity's result for folder/name, a 2 s video. */
    private MainActivity pick(String folder, String name, Bitmap frame) {
        String path = folder + "/" + name;
        // The shadow is keyed on the exact path that MainActivity builds from PATH + NAME.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button_browse).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        // Delivers the result to onActivityResult with the request code of the intent that was
        // started.
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra("PATH", folder + "/").putExtra("NAME", name));
        return activity;
    }

    private static Bitmap draw(Object what, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (what instanceof View)
            ((View) what).draw(canvas);
        else
            ((Drawable) what).draw(canvas);
        return bitmap;
    }
}
