package com.tellavel.tools.mp4cutter.task;

/**
 * Receives CutMp4Task's progress in percent, then whether the cut file was written.
 */
public interface TaskParent {
	void reportProgress(int progress);

	void reportDone(boolean success);
}
