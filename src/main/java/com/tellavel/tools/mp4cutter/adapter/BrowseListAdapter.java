/*
 * Backs a file-browser list: each call to browseTo rebuilds a vector of BrowseRow entries for one
 * folder, made of an optional "..." row leading to the parent, the subfolders and the .mp4 files,
 * and getView turns each entry into a list row or grid cell. In gallery mode, video thumbnails are
 * built off the UI thread by ThumbTask and cached by list position in two maps, one for files and
 * one for folders. A recycled view holder records the position it currently shows, so a late
 * thumbnail is dropped if its view has moved on to another row.
 */
package com.tellavel.tools.mp4cutter.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavel.tools.mp4cutter.R;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class BrowseListAdapter extends ArrayAdapter<Object>
{

    /**
     * File-row thumbnails keyed by list position; being position-based, entries are only
     * meaningful for the listing they were built from.
     */
    public HashMap<Integer, Bitmap> images;
    /**
     * Folder-row composite icons keyed by list position; resetThumbnailCache does not clear this
     * map.
     */
    public HashMap<Integer, Bitmap> folderImages;

    /**
     * Builds one thumbnail in the background, then hands it to the holder and to the given cache
     * map on the UI thread.
     */
    private static class ThumbTask extends AsyncTask<Void, Void, Bitmap>
    {

        private ViewHolder v;
        private HashMap<Integer, Bitmap> images;
        private int position;
        private String file;
        private boolean isGalleryFolder;
        private Context ctx;
        private int videoId;
        private int width;

        public ThumbTask(Context ctx, ViewHolder v, int position, String file, HashMap<Integer, Bitmap> images, boolean isGalleryFolder, int
                width)
        {
            this.v = v;
            this.position = position;
            this.file = file;
            this.images = images;
            this.isGalleryFolder = isGalleryFolder;
            this.ctx = ctx;
            // -1 means no MediaStore id is known, so the thumbnail comes from decoding the file
            // itself.
            videoId = -1;
            this.width = width;
        }

        public void setVideoId(int _videoId)
        {
            videoId = _videoId;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            // Folder rows get the folder icon with a thumbnail drawn into it; file rows get just
            // the thumbnail.
            return isGalleryFolder ? getGalleryFolderBitmap(file, videoId) : getImage(file);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            // The holder may have been reused for another row while this task ran; its bitmap is
            // then discarded and not cached, so the row is rebuilt when next shown.
            if (v.position == position)
            {
                v.image.setVisibility(View.VISIBLE);
                v.image.setImageBitmap(result);
                images.put(position, result);
            }
        }

        private Bitmap getGalleryFolderBitmap(String file, int videoId)
        {

            Bitmap pic = null;

            // Tries the MediaStore's stored micro thumbnail first and only decodes the video file
            // when that yields nothing.
            if (videoId != -1)
                pic = MediaStore.Video.Thumbnails.getThumbnail(ctx.getContentResolver(), videoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

            if (pic == null)
                pic = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MICRO_KIND);

            Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.folder_video_icon);
            // The folder icon is stretched to a width x width square, which is the side set on
            // gallery image views in getView.
            bmp = Bitmap.createScaledBitmap(bmp, width, width, false);
            Paint paint = new Paint();
            Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp, 0, 0, paint);

            if (pic != null)
            {
                // The video thumbnail is scaled to 60% of the side and placed 20% from the left
                // and 35% from the top; with width 216 that is a 129 px square at (43, 75), ending
                // at (172, 204) inside the 216 px icon.
                int picSide = (int) (width * 0.6);
                pic = Bitmap.createScaledBitmap(pic, picSide, picSide, false);
                canvas.drawBitmap(pic, (int) (width * 0.20), (int) (width * 0.35), null);
            }

            // If no thumbnail could be made, the plain scaled folder icon is returned.
            return bmOverlay;
        }

        private Bitmap getImage(String file)
        {
            Bitmap thumb = null;
            long videoId = -1;
            ContentResolver contentResolver = ctx.getContentResolver();
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            Cursor cursor;

            // Looks up the video's MediaStore id by its exact file path, on the external volume
            // first and on the internal volume only if that finds no row.
            Uri videosUri = MediaStore.Video.Media.getContentUri("external");
            cursor = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " = ?", new String[]{file}, null);
            // With several matches only the first row's id is used.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                videoId = cursor.getLong(columnIndex);
            }
            else
            {
                cursor.close();
                videosUri = MediaStore.Video.Media.getContentUri("internal");
                cursor = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " = ?", new String[]{file}, null);
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    videoId = cursor.getLong(columnIndex);
                }
            }
            cursor.close();

            // A found id lets MediaStore supply a cached micro thumbnail; otherwise, or if that
            // returns null, the frame is decoded from the file, and the result may still be null.
            if (videoId != -1)
                thumb = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

            if (thumb == null)
                thumb = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MICRO_KIND);

            return thumb;
        }
    }

    public static final int MODE_LIST = 0;
    public static final int MODE_ICON = 1;

    /**
     * Side of a gallery thumbnail in pixels: one fifth of the screen width, e.g. 1080 / 5 = 216.
     */
    public int width;

    /**
     * Rows in display order; getCount and getView read this vector, not the ArrayAdapter's own
     * list.
     */
    Vector<BrowseRow> data;
    public int mode;
    public boolean onlyFolder;
    public boolean isGallery;
    private Context context;
    private String currentFolder;

    public BrowseListAdapter(Context _context, int textViewResourceId)
    {
        this(_context, textViewResourceId, false, false);
    }

    @SuppressWarnings("unchecked")
    public BrowseListAdapter(Context _context, int textViewResourceId, boolean onlyFolder, boolean isGallery)
    {
        super(_context, textViewResourceId);
        context = _context;
        data = new Vector();
        mode = MODE_LIST;
        this.onlyFolder = onlyFolder;
        images = new HashMap<>();
        folderImages = new HashMap<>();
        this.isGallery = isGallery;

        // The context must be an Activity, as both here and in getView it is cast to one.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels/5;
    }

    /**
     * Clears only file thumbnails; folder icons stay in folderImages.
     */
    public void resetThumbnailCache()
    {
        images.clear();
    }

    public void clearThumbnail(int position)
    {
        images.remove(position);
    }

    public void stopThumbnailGeneration()
    {
    }

    public boolean browseTo(String folder)
    {
        return browseTo(folder, -1, "");
    }

    /**
     * Rebuilds the rows for a folder; it returns false only when the folder cannot be listed, and
     * that leaves just the "..." row in place.
     */
    @SuppressWarnings("unchecked")
    public boolean browseTo(String folder, int TYPE, String filter)
    {
        File parent = new File(folder);
        boolean galleryMode = isGallery;

        // Old rows are dropped first, so a failed listing never mixes with the previous folder.
        data.removeAllElements();

        // up to parent
        if (folder.compareTo("/") != 0)
        {
            // The up row stores the parent path as its path, which is where navigation from it
            // leads; the root gets no up row.
            data.add(new BrowseRow(BrowseRow.DIR, "...", parent.getParent(), -1));
        }

        if (parent.isDirectory())
        {
            File[] childs = parent.listFiles();
            if (childs == null)
            {
                return false;
            }
            // list folder
            if (!galleryMode)
                for (int i = 0; i < childs.length; i++)
                {
                    // In gallery mode subfolders are not listed, so only the "..." row and files
                    // remain.
                    if (childs[i].isDirectory())
                    {
                        data.add(new BrowseRow(BrowseRow.DIR, childs[i].getName(), parent.getAbsolutePath(), -1));
                    }
                }

            // list file
            if (!onlyFolder)
            {
                for (int i = 0; i < childs.length; i++)
                {
                    if (childs[i].isFile())
                    {
                        // Only names whose last extension is .mp4 in any letter case are kept,
                        // e.g. "clip.MP4" but not "clip.mp4.bak" or "mp4".
                        String name = childs[i].getName();
                        int index = name.lastIndexOf('.');
                        if (index != -1)
                        {
                            if (name.substring(index).compareToIgnoreCase(".mp4") == 0)
                                data.add(new BrowseRow(BrowseRow.FILE, childs[i].getName(), parent.getAbsolutePath(), -1));
                        }
                    }
                }
            }

            // The sort depends on every directory row having been added before any file row, which
            // the two loops above ensure.
            data = sortVectorByAlphabet(data);
            // Only a successful directory listing updates the current folder.
            currentFolder = folder;
            return true;
        }

        // A path that is not a directory leaves only the up row and keeps the previous current
        // folder.
        return true;
    }

    public String getCurrentFolder()
    {
        return currentFolder;
    }

    /**
     * Sorts directories and files separately by case-insensitive name, keeping all directories
     * ahead of the files; "..." begins with '.', so it sorts ahead of names starting with a letter
     * or digit.
     */
    private Vector<BrowseRow> sortVectorByAlphabet(Vector<BrowseRow> data)
    {
        Vector<BrowseRow> result = new Vector();

        // find where the files start
        int startFile = data.size();
        // startFile is the index of the first FILE row, or the size if there is none, which splits
        // the input into its directory and file blocks.
        for (int index = 0; index < data.size(); index++)
        {
            if (data.elementAt(index).getType() == BrowseRow.FILE)
            {
                startFile = index;
                break;
            }
        }

        for (int i = 0; i < startFile; i++)
        {
            BrowseRow source = data.elementAt(i);
            // Insertion sort: each row goes before the first larger name already placed, so equal
            // names keep their input order.
            for (int j = 0; j < result.size(); j++)
            {
                String dest = result.elementAt(j).getName();
                if (source.getName().compareToIgnoreCase(dest) < 0)
                {
                    result.add(j, source);
                    break;
                }
            }

            // add to last
            if (i >= result.size())
                result.add(source);
        }

        for (int i = startFile; i < data.size(); i++)
        {
            BrowseRow source = data.elementAt(i);
            // Searching from startFile confines each file to the file block; since result then
            // already holds every directory, its size equals i before each file is placed.
            for (int j = startFile; j < result.size(); j++)
            {
                String dest = result.elementAt(j).getName();
                if (source.getName().compareToIgnoreCase(dest) < 0)
                {
                    result.add(j, source);
                    break;
                }
            }

            // add to last
            if (i >= result.size())
                result.add(source);
        }

        return result;
    }

    /**
     * Reuses convertView and its ViewHolder, then picks the icon by row type and gallery mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            // mode is only read when a view is inflated, so switching it does not change views
            // already being recycled.
            if (mode == MODE_LIST)
                row = li.inflate(R.layout.row, null);
            else
                row = li.inflate(R.layout.cell, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.text = (TextView) row.findViewById(R.id.text);
            viewHolder.image = (ImageView) row.findViewById(R.id.icon);

            // Gallery images are fixed to the thumbnail side so thumbnails line up; other modes
            // let the icon keep its own size.
            if (isGallery)
            {
                viewHolder.image.getLayoutParams().height = width;
                viewHolder.image.getLayoutParams().width = width;
            }
            else
            {
                viewHolder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.image.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            row.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) row.getTag();
        // Stamping the position lets a running ThumbTask see whether this holder still shows its
        // row.
        holder.position = position;

        BrowseRow browseRow = data.elementAt(position);
        if (browseRow.getType() == BrowseRow.DIR)
        {
            // Only a "..." row at position 0 gets the up icon; a "..." row anywhere else is drawn
            // as an ordinary folder.
            if (position == 0 && browseRow.getName().compareTo("...") == 0)
            {
                holder.image.setImageResource(R.drawable.folder_up_icon);
            }
            else
            {
                if (isGallery)
                {
                    Bitmap bmp = folderImages.get(position);
                    if (bmp != null)
                    {
                        holder.image.setImageBitmap(bmp);
                    }
                    else
                    {
                        // The plain folder icon shows until the task finishes, and the task takes
                        // the row's child path and id as its source.
                        holder.image.setImageResource(R.drawable.folder_video_icon);
                        ThumbTask task = new ThumbTask(context, holder, position, browseRow.getChildFullPath(), folderImages, true, width);
                        task.setVideoId(browseRow.getId());
                        task.execute();
                    }
                }
                else
                    holder.image.setImageResource(R.drawable.folder_icon);
            }
        }
        else
        {
            // The default icon is set first so a recycled view never shows another row's thumbnail
            // while a new one is built.
            holder.image.setImageResource(R.drawable.icon_music);
            if (isGallery)
            {
                Bitmap bmp = images.get(position);
                if (bmp != null)
                {
                    holder.image.setImageBitmap(bmp);
                }
                else
                {
                    // The file path is rebuilt from the folder path and name.
                    ThumbTask task = new ThumbTask(context, holder, position, browseRow.getPath() + "/" + browseRow.getName(), images, false, width);
                    task.setVideoId(browseRow.getId());
                    task.execute();
                }

            }
        }
        holder.text.setText(browseRow.getName());

        return row;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    public BrowseRow getRow(int position)
    {
        return data.elementAt(position);
    }

    public Vector<BrowseRow> getData()
    {
        return data;
    }

    public void addRow(BrowseRow row)
    {
        data.add(row);
    }

    public void setRows(Vector<BrowseRow> data)
    {
        this.data = data;
    }
}
