/*
 * Lists, off the UI thread, each folder under a path prefix that holds an .mp4 video known to the
 * media store. doInBackground queries the videos whose file path begins with params[0] and
 * collects one directory row per distinct folder. onPostExecute then hands the rows to the parent
 * and signals completion.
 */
package com.tellavel.tools.mp4cutter.task;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.tellavel.tools.mp4cutter.adapter.BrowseRow;
import com.tellavel.tools.mp4cutter.custom.MyUtils;

import java.util.Vector;

public class BrowseVideoTask extends AsyncTask<String, String, Boolean>{
	Activity activity;
	BrowseParent parent;
	Vector<BrowseRow> rows;
	public BrowseVideoTask(BrowseParent parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
		this.rows = new Vector<BrowseRow>();
	}

	@Override
	protected Boolean doInBackground(String... param) {
		Log.i("Beka", "BROWSE VIDEO TASK");
    // The rows are ordered by _ID, so each folder's row carries the id and file of the first video
    // met in that order.
    Cursor c = activity.managedQuery(
				    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				    null,
				    "_data like ?",
				    new String[]{param[0] + "%"},
				    MediaStore.Video.Media._ID
		  );
    
    if (c != null && c.getCount() > 0) {
      int iData = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      int iId = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
      c.moveToFirst();
      do {
        String data = c.getString(iData);
        int id = c.getInt(iId);
        // Only the last three characters are compared, case-insensitively.
        String ext = data.substring(data.length() - 3);
        Log.i("Beka", "Data: " + data + ", Ext: " + ext);
        if (ext.compareToIgnoreCase("mp4") == 0) {
	        String newRow = MyUtils.getFolder(c.getString(iData));
	        if (!isRowDuplicated(rows, newRow)) {
	        	// Splits the folder into its name and its parent path with the trailing slash,
	        	// e.g. /sdcard/DCIM gives /sdcard/ and DCIM.
	        	int index = newRow.lastIndexOf("/")+1;
	        	String childname = newRow;
	        	if(index < newRow.length())
        		  childname = newRow.substring(index);
        	String path = newRow.substring(0, index);
	        	BrowseRow newBrowseRow = new BrowseRow(BrowseRow.DIR, childname, path, id);
	        	newBrowseRow.setChildFullPath(data);
	        	rows.add(newBrowseRow);
	        	publishProgress(newRow);
	        }
        }
      } while (c.moveToNext());
      c.close();
    }
		return true;
	}

	@Override
	protected void onProgressUpdate(String... param) {
		
	}

	@Override
	protected void onPostExecute(Boolean param) {
		if(param){
			parent.reportProgress(rows);
		}
		parent.reportDone();
	}
	
	/**
	 * Path plus name rebuilds each stored folder string for an exact comparison.
	 */
	private boolean isRowDuplicated(Vector<BrowseRow> data, String newData){
		for(int i=0; i<data.size(); i++){
			String r = data.elementAt(i).getPath() + data.elementAt(i).getName();
			if(r.compareTo(newData) == 0)
				return true;
		}
		return false;
	}
}
