/*
 * Lets the user pick a video file and returns its folder and name to the caller as the activity
 * result. The file comes either from a gallery of videos, shown as a list or an icon grid, or from
 * walking folders that start at a saved path. The spinner position picks the visible view, and
 * getAdapter follows it, and each mode builds a fresh BrowseListAdapter. Gallery rows arrive from
 * a BrowseVideoTask through reportProgress and reportDone, and the first full list is cached in
 * rootVideo so later switches to the gallery reuse it. A long-press menu on the list renames or
 * deletes files, then rescans them and re-reads the folder.
 */
package com.tellavel.tools.mp4cutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavel.tools.mp4cutter.adapter.BrowseListAdapter;
import com.tellavel.tools.mp4cutter.adapter.BrowseRow;
import com.tellavel.tools.mp4cutter.adapter.ViewHolder;
import com.tellavel.tools.mp4cutter.task.BrowseParent;
import com.tellavel.tools.mp4cutter.task.BrowseVideoTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Vector;

public class BrowseActivity extends Activity implements BrowseParent {

    GridView gridBrowse;
    ListView listBrowse;
    Spinner spinBrowseMode;
    TextView textLocation;
    /**
     * Folder shown in file-browser mode; it is extended or replaced as the user opens folders and
     * is saved across restarts of the activity.
     */
    String currentFolder;
    // to record all video files
    Vector<BrowseRow> rootVideo;
    /**
     * Counts media scanner callbacks after a rename, so the list is refreshed only once both paths
     * have been scanned.
     */
    int refreshMediaCounter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        init(icicle);
        AdView adView = (AdView) this.findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("85983F1C3305A89454F77E2D1ABC2FB7")
                .build();
        adView.loadAd(adRequest);
        // When a row or cell is recycled, its thumbnail is dropped and replaced by the placeholder
        // icon, so a reused view never shows the image of its previous position.
        listBrowse.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                scrapIcon(view);
            }
        });

        gridBrowse.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                scrapCell(view);
            }
        });

    }

    /**
     * Uses the position stored in the row's ViewHolder to free that thumbnail in the list adapter.
     */
    public void scrapIcon(View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        BrowseListAdapter adp = (BrowseListAdapter)listBrowse.getAdapter();
        adp.clearThumbnail(holder.position);
        holder.image.setImageResource(R.drawable.icon_music);
    }

    /**
     * Does the same as scrapIcon, but for grid cells, which live in the grid's adapter.
     */
    public void scrapCell(View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        BrowseListAdapter adp = (BrowseListAdapter)gridBrowse.getAdapter();
        adp.clearThumbnail(holder.position);
        holder.image.setImageResource(R.drawable.icon_music);
    }

    private void init(Bundle icicle) {
        setContentView(R.layout.browselist);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The start folder falls back to external storage when no path was saved, or when the
        // saved path no longer exists or is not a directory.
        currentFolder = settings.getString("last_path",
                Environment.getExternalStorageDirectory().getPath());

        File f = new File(currentFolder);
        if (!f.exists())
            currentFolder = Environment.getExternalStorageDirectory().getPath();
        else {
            if (!f.isDirectory())
                currentFolder = Environment.getExternalStorageDirectory().getPath();
        }

        textLocation = (TextView) findViewById(R.id.text_location);

        listBrowse = (ListView) findViewById(R.id.list_browse);

        listBrowse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(parent, v, position, id);
            }
        });

        registerForContextMenu(listBrowse);

        gridBrowse = (GridView) findViewById(R.id.grid_browse);
        gridBrowse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(parent, v, position, id);
            }
        });

        spinBrowseMode = (Spinner) findViewById(R.id.spin_browse_mode);
        ArrayAdapter fAdapter = ArrayAdapter.createFromResource(this, R.array.browser_selection,
                android.R.layout.simple_spinner_item);
        fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBrowseMode.setAdapter(fAdapter);
        // Spinner positions map as 0 = video list, 1 = file browser, 2 = photo-style icon grid.
        // Only one of the list and the grid is visible at a time, and each branch swaps them
        // before loading.
        spinBrowseMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)// video
                {
                    if (listBrowse.getVisibility() != View.VISIBLE) {
                        gridBrowse.setVisibility(View.GONE);
                        listBrowse.setVisibility(View.VISIBLE);
                    }

                    startGalleryMode();
                } else if (position == 2)// photo
                {
                    if (gridBrowse.getVisibility() != View.VISIBLE) {
                        listBrowse.setVisibility(View.GONE);
                        gridBrowse.setVisibility(View.VISIBLE);
                    }

                    startGalleryMode();
                } else {
                    if (listBrowse.getVisibility() != View.VISIBLE) {
                        gridBrowse.setVisibility(View.GONE);
                        listBrowse.setVisibility(View.VISIBLE);
                    }
                    startFileBrowserMode(currentFolder);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rootVideo = new Vector<BrowseRow>();
        // init form from previous selections
        if (icicle != null) {
            restoreActivity(icicle);
        } else {
            // A mode saved by saveResult is re-selected, and the selection listener then loads
            // that mode. With no saved mode, the file browser is started only when the spinner is
            // not already on the gallery.
            int mode = settings.getInt("BROWSE_MODE", -1);
            if (mode > -1) {
                spinBrowseMode.setSelection(mode);
            } else if (spinBrowseMode.getSelectedItemPosition() != 0)
                startFileBrowserMode(currentFolder);

        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.list_browse) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String[] menuItems = getResources().getStringArray(R.array.context_menu);
            // Each menu item's id is its index in the context_menu array, which is how
            // onContextItemSelected maps a choice back to rename (0) or delete (1).
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    /**
     * May be called from a media scanner callback. The folder is re-read and the adapter swapped
     * on the UI thread.
     */
    private void refreshListBrowse() {
        Log.i("Beka", "Refresh Video List");
        final BrowseListAdapter adp = getAdapter();
        runOnUiThread(new Runnable() {
            public void run() {
                adp.browseTo(adp.getCurrentFolder());
                // Thumbnails are cleared by position, so they are reset after re-reading, because
                // rows may have shifted.
                adp.resetThumbnailCache();
                listBrowse.setAdapter(adp);
            }
        });

    }

    private void renameFile(String path, String oldName, String newName) {

        // Forces an .mp4 extension, ignoring case. For example, "clip" becomes "clip.mp4",
        // "clip.MP4" is kept, and "a.avi" becomes "a.avi.mp4".
        int dot = newName.lastIndexOf(".");
        String ext = dot >= 0 ? newName.substring(dot) : "";
        if (ext.compareToIgnoreCase(".mp4") != 0)
            newName += ".mp4";
        File file = new File(path, oldName);

        if (file.renameTo(new File(path, newName))) {
            Toast.makeText(this, "Rename file is done!", Toast.LENGTH_SHORT).show();
            // Two paths are scanned, and each completes with its own callback, so the refresh
            // fires when the counter passes 1.
            refreshMediaCounter = 0;

            // refresh once both the old and the new path are scanned
            MediaScannerConnection.scanFile(this, new String[] {path + File.separator + oldName, path + File.separator + newName}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            refreshMediaCounter++;
                            if (refreshMediaCounter > 1)
                                refreshListBrowse();
                        }
                    });
        } else {
            Toast.makeText(this, "Failed to rename the file name.", Toast.LENGTH_SHORT).show();
        }

    }

    private void deleteFile(String path, String name) {
        File file = new File(path, name);
        if (file.delete()) {
            Toast.makeText(this, "File is deleted!", Toast.LENGTH_SHORT).show();

            // Only one path is scanned here, so the first callback refreshes the list.
            MediaScannerConnection.scanFile(this, new String[] {path + File.separator + name}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            refreshListBrowse();
                        }
                    });
        } else {
            Toast.makeText(this, "Failed to delete the file.", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteFileDialog(final String path, final String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Delete \"" + name + "\".\nAre you sure?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(path, name);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void renameFileDialog(String path, String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Rename");
        alertDialog.setMessage("New File Name: ");

        final EditText input = new EditText(this);
        input.setText(name);
        // Path and name travel to the click handler as tags on the input view, keyed by string
        // resource ids. The typed text becomes the new name.
        input.setTag(R.string.path, path);
        input.setTag(R.string.name, name);

        alertDialog.setView(input);

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                renameFile((String)input.getTag(R.string.path), (String)input.getTag(R.string.name), input.getText().toString());
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        String[] menuItems = getResources().getStringArray(R.array.context_menu);
        String menuItemName = menuItems[menuItemIndex];
        final BrowseListAdapter adp = getAdapter();
        // Folders are refused for both actions, and only file rows reach the rename or delete
        // dialogs.
        final BrowseRow row = adp.getRow(info.position);
        if (row.getType() == BrowseRow.DIR) {
            Toast.makeText(this, "This version is not able to '" + menuItemName + "' a folder yet.", Toast.LENGTH_SHORT).show();
        } else {
            switch (menuItemIndex) {
                case 0:// rename
                    renameFileDialog(row.getPath(), row.getName());
                    break;
                case 1:// delete
                    deleteFileDialog(row.getPath(), row.getName());
                    break;
                default:
                    Toast.makeText(this, "Menu is not available.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        return true;
    }

    private void startGalleryMode() {
        textLocation.setText("Gallery Folder");

        // Reuses the cached rows when available. Each adapter gets its own shallow clone, so
        // changes made through the adapter do not alter the cache.
        if (rootVideo.size() > 0) {
            final BrowseListAdapter adp = getAdapter();
            if (adp != null) {
                ((BrowseListAdapter)listBrowse.getAdapter()).stopThumbnailGeneration();
            }
            BrowseListAdapter galleryAdapter = new BrowseListAdapter(this, R.id.text, false, true);
            if (spinBrowseMode.getSelectedItemPosition() == 2) // photo mode?
                galleryAdapter.mode = BrowseListAdapter.MODE_ICON;

            galleryAdapter.setRows((Vector<BrowseRow>)rootVideo.clone());
            galleryAdapter.notifyDataSetChanged();
            setAdapter(galleryAdapter);
        } else {
            // With no cache, an empty adapter is shown first, and the BrowseVideoTask fills it
            // through reportProgress and reportDone.
            BrowseListAdapter adp = new BrowseListAdapter(this, R.id.text, false, true);
            if (spinBrowseMode.getSelectedItemPosition() == 2) // photo mode?
                adp.mode = BrowseListAdapter.MODE_ICON;
            setAdapter(adp);
            adp.notifyDataSetChanged();

            new BrowseVideoTask(this, this).execute(new String[] {""});
        }
    }

    private BrowseListAdapter getAdapter() {
        // Follows the spinner, not whichever view is visible: position 2 reads the grid and every
        // other position reads the list.
        if (spinBrowseMode.getSelectedItemPosition() == 2) // photo mode?
            return (BrowseListAdapter) gridBrowse.getAdapter();
        else
            return (BrowseListAdapter) listBrowse.getAdapter();
    }

    /**
     * MODE_LIST goes to the list and any other mode goes to the grid.
     */
    private void setAdapter(BrowseListAdapter adp) {
        if (adp.mode == BrowseListAdapter.MODE_LIST) {
            listBrowse.setAdapter(adp);
            listBrowse.requestLayout();
        } else {
            gridBrowse.setAdapter(adp);
            gridBrowse.requestLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the keys that restoreActivity reads back.
        outState.putString("folder", currentFolder);
        outState.putInt("mode", spinBrowseMode.getSelectedItemPosition());
    }

    private boolean restoreActivity(Bundle icicle) {
        boolean res = false;
        int position = icicle.getInt("mode", -1);
        currentFolder = icicle.getString("folder");

        // A saved state without a folder falls back to "/sdcard".
        if (currentFolder == null) {
            currentFolder = "/sdcard";
        }

        if (res)
            spinBrowseMode.setSelection(position);

        return res;
    }

    public void onListItemClick(AdapterView parent, View v, int position, long id) {
        BrowseListAdapter adapter = getAdapter();
        BrowseRow selectedRow = adapter.getRow(position);
        if (selectedRow.getType() == BrowseRow.DIR) {
            currentFolder = selectedRow.getPath();
            // A "..." directory row at position 0 is the way back up. Outside file-browser mode it
            // rebuilds the gallery, and inside that mode it browses to the row's path.
            if (position == 0 && selectedRow.getName().compareTo("...") == 0) {
                if (spinBrowseMode.getSelectedItemPosition() != 1) {
                    startGalleryMode();
                    return;
                } else
                    adapter.browseTo(currentFolder);
            } else {
                // Both branches open the child folder "path/name" and append the name to
                // currentFolder. Video mode also resets cached thumbnails because the row
                // positions change.
                if (spinBrowseMode.getSelectedItemPosition() == 0) {
                    adapter.resetThumbnailCache();
                    adapter.browseTo(selectedRow.getPath() + "/" + selectedRow.getName());
                    currentFolder = currentFolder + "/" + selectedRow.getName();
                } else {
                    adapter.browseTo(selectedRow.getPath() + "/" + selectedRow.getName());
                    currentFolder = currentFolder + "/" + selectedRow.getName();
                }
            }
            textLocation.setText(currentFolder);
            setAdapter(adapter);
        } else if (selectedRow.getType() == BrowseRow.FILE) {
            // Picking a file ends the activity with that file as the result.
            saveResult(selectedRow.getPath(), selectedRow.getName());
        }
    }

    public void saveResult(String path, String name) {
        // save selection to spinner
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Remembers the spinner mode so init can re-select it next time.
        editor.putInt("BROWSE_MODE", spinBrowseMode.getSelectedItemPosition());
        editor.commit();

        Uri uri = Uri.parse("content://browse_mp3/");
        Intent returnIntent = new Intent(null, uri);
        // A trailing slash is added so the caller can join PATH and NAME directly.
        returnIntent.putExtra("PATH", path + "/");
        returnIntent.putExtra("NAME", name);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void startFileBrowserMode(String folder) {
        BrowseListAdapter adapter = new BrowseListAdapter(this, R.id.text);
        adapter.browseTo(folder);
        // An empty listing is treated as an unreadable folder. The non-cancelable alert leaves
        // only OK, which ends the activity as cancelled.
        if (adapter.getCount() == 0) {
            // alert directory not accessible
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.browsing_failure)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            cancelActivity();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        textLocation.setVisibility(View.VISIBLE);

        textLocation.setText(folder);
        listBrowse.setAdapter(adapter);
    }

    private void cancelActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void reportDone() {
        // Called when the scan task finishes. The result is cached only in video-list mode and
        // only while the cache is empty, so the first complete scan is kept.
        if (spinBrowseMode.getSelectedItemPosition() == 0 && rootVideo.size() == 0) {
            rootVideo = (Vector<BrowseRow>)getAdapter().getData().clone();
        }
    }

    @Override
    public void reportProgress(Vector<BrowseRow> param) {
        // Each progress report replaces the current adapter's rows and re-attaches the adapter to
        // the view that matches its mode.
        final BrowseListAdapter adp = getAdapter();
        adp.setRows(param);
        Log.i("Beka", "REPORT PROGRESS");
        setAdapter(adp);
    }

    @Override
    public void onBackPressed() {
        final BrowseListAdapter adp = getAdapter();
        // When a gallery adapter is showing file rows, the gallery is rebuilt before the default
        // back handling runs.
        if (adp.getCount() > 0) {
            if (adp.isGallery && adp.getRow(0).getType() != BrowseRow.DIR)
                startGalleryMode();
        }
        super.onBackPressed();
    }

}
