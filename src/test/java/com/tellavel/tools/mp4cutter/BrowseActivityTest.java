/*
 * Drives BrowseActivity in its three modes over a fixed tree made before each test: Clips/c.mp4,
 * and in Movies a.mp4, B.mp4, notes.txt and the empty folders y and X. The modes are a gallery
 * list of folders that hold videos, a photo grid, and a folder browser. AsyncTasks run inline and
 * MediaStoreProvider answers media queries, so each tap followed by idling the main looper leaves
 * the finished list. The helpers read row names from the adapter, click rows, fire context-menu
 * items with a chosen position, and confirm the latest dialog with typed text.
 */
package com.tellavel.tools.mp4cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.tellavel.tools.mp4cutter.adapter.BrowseListAdapter;
import com.tellavel.tools.mp4cutter.adapter.BrowseRow;
import com.tellavel.tools.mp4cutter.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    File root;
    File movies;

    @Before
    public void makeVideos() throws Exception {
        // Task bodies run on the calling thread, so the scan and thumbnail tasks finish inside
        // execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the provider under the "media" authority, so media store queries read videos
        // from the files made below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        movies = new File(root, "Movies");
        // Files are empty, since only names and types matter. notes.txt has no video type, so the
        // provider never lists it.
        for (String path : new String[] {"Clips/c.mp4", "Movies/a.mp4", "Movies/B.mp4", "Movies/notes.txt"}) {
            new File(root, path).getParentFile().mkdirs();
            new File(root, path).createNewFile();
        }
        // Empty folders, named in mixed case to check the sort; only the folder browser shows
        // them.
        new File(movies, "y").mkdir();
        new File(movies, "X").mkdir();
    }

    /** Starts the screen, first storing a browse mode and the last path when mode is 0 or more. */
    private ActivityController<BrowseActivity> launch(int mode) {
        // With -1 nothing is written, so the launch uses whatever preferences earlier steps of the
        // same test left.
        if (mode >= 0)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt("BROWSE_MODE", mode).putString("last_path", movies.getPath()).commit();
        // setup() runs create, start and resume; idling then runs the posted work that fills the
        // first list.
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<String>();
        for (BrowseRow row : ((BrowseListAdapter) list.getAdapter()).getData())
            names.add(row.getName());
        return names;
    }

    private static void tap(AbsListView list, int position) {
        // Clicks with no view and uses the position as the id, which is enough for the item
        // listener.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPressMenu(final BrowseActivity activity, int item, int position) {
        // Calls onContextItemSelected directly, with menu info for the given position; the tests
        // use item 0 for rename and 1 for delete.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static void answerYes(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryListsOneRowPerFolderAndReturnsThePickedFile() {
        BrowseActivity activity = launch(-1).get();
        assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
        // The gallery shows only folders that hold videos, one row each.
        assertEquals(Arrays.asList("Clips", "Movies"), names(activity.listBrowse));
        // Position 1 is the Movies row; its folder image has been loaded by now.
        assertNotNull(((BrowseListAdapter) activity.listBrowse.getAdapter()).folderImages.get(1));

        tap(activity.listBrowse, 1);
        // Inside a folder, the up row "..." comes first, then the videos; notes.txt is left out.
        assertEquals(Arrays.asList("...", "a.mp4", "B.mp4"), names(activity.listBrowse));
        tap(activity.listBrowse, 0);
        assertEquals(Arrays.asList("Clips", "Movies"), names(activity.listBrowse));
        tap(activity.listBrowse, 1);
        // The file rows' thumbnail lookups close their media store cursors.
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        // Row 2 is B.mp4. PATH ends with "/", so MainActivity can join it with NAME.
        tap(activity.listBrowse, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(movies.getPath() + "/", shadowOf(activity).getResultIntent().getStringExtra("PATH"));
        assertEquals("B.mp4", shadowOf(activity).getResultIntent().getStringExtra("NAME"));
    }

    @Test
    public void photoGridIsKeptForTheNextLaunch() {
        BrowseActivity activity = launch(-1).get();
        // Selection 2 switches to the grid. Tapping 0 opens Clips, and then 1 picks c.mp4, since
        // row 0 is "...".
        activity.spinBrowseMode.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.gridBrowse.getVisibility());
        tap(activity.gridBrowse, 0);
        tap(activity.gridBrowse, 1);
        assertEquals("c.mp4", shadowOf(activity).getResultIntent().getStringExtra("NAME"));

        // Nothing is written before this launch, so the grid shown comes from the mode stored when
        // the spinner changed.
        activity = launch(-1).get();
        assertEquals(View.GONE, activity.listBrowse.getVisibility());
        assertEquals(Arrays.asList("Clips", "Movies"), names(activity.gridBrowse));
        tap(activity.gridBrowse, 0);
        assertEquals(Arrays.asList("...", "c.mp4"), names(activity.gridBrowse));
    }

    @Test
    public void folderBrowserOpensInTheLastPathAndGoesDownAndUp() {
        BrowseActivity activity = launch(1).get();
        assertEquals(movies.getPath(), activity.textLocation.getText().toString());
        // Folders come before files, and each group is sorted without regard to case: X before y,
        // a.mp4 before B.mp4.
        assertEquals(Arrays.asList("...", "X", "y", "a.mp4", "B.mp4"), names(activity.listBrowse));
        tap(activity.listBrowse, 1);
        // X is empty, so only the up row remains; tapping it returns to Movies.
        assertEquals(Arrays.asList("..."), names(activity.listBrowse));
        tap(activity.listBrowse, 0);
        assertEquals(Arrays.asList("...", "X", "y", "a.mp4", "B.mp4"), names(activity.listBrowse));
    }

    @Test
    public void recreatedScreenKeepsItsFolder() {
        ActivityController<BrowseActivity> controller = launch(1);
        tap(controller.get().listBrowse, 1);
        // The rebuilt instance still shows X and its single row.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(movies, "X").getPath(), controller.get().textLocation.getText().toString());
        assertEquals(Arrays.asList("..."), names(controller.get().listBrowse));
    }

    @Test
    public void renameAddsMp4AndReadsTheListAgain() {
        BrowseActivity activity = launch(1).get();
        // Position 3 is a.mp4. The answer "clip" gains ".mp4", and the re-read list puts clip.mp4
        // after B.mp4.
        longPressMenu(activity, 0, 3);
        answerYes("clip");
        assertEquals("Rename file is done!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(movies, "clip.mp4").exists());
        assertEquals(Arrays.asList("...", "X", "y", "B.mp4", "clip.mp4"), names(activity.listBrowse));

        // Position 3 is now B.mp4. "none/clip" points into a folder that does not exist, so the
        // rename fails.
        longPressMenu(activity, 0, 3);
        answerYes("none/clip");
        assertEquals("Failed to rename the file name.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterYesAndFoldersAreRefused() {
        BrowseActivity activity = launch(1).get();
        // Position 4 is B.mp4; item 1 asks for confirmation first.
        longPressMenu(activity, 1, 4);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletes and scans. The scanner calls back on its own thread; the list's rows change only
        // in the task that this posts to the UI thread.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Arrays.asList("...", "X", "y", "a.mp4", "B.mp4"), names(activity.listBrowse));
        // Running the rest of the posted work brings the toast and the refreshed list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File is deleted!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(movies, "B.mp4").exists());
        assertEquals(Arrays.asList("...", "X", "y", "a.mp4"), names(activity.listBrowse));

        // Position 1 is the folder X. It is refused with a toast, and the folder stays.
        longPressMenu(activity, 1, 1);
        assertEquals("This version is not able to 'Delete' a folder yet.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(movies, "X").exists());
    }
}
