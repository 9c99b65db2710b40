package com.tellavel.tools.mp4cutter.task;

import com.tellavel.tools.mp4cutter.adapter.BrowseRow;

import java.util.Vector;

/**
 * Receives the rows that BrowseVideoTask found, then the end of the scan.
 */
public interface BrowseParent {
	void reportProgress(Vector<BrowseRow> rows);

	void reportDone();
}
