/*
 * Draws a seek bar's track and, on top of it, an optional recorded range whose times are in
 * milliseconds. The range is an orange bar between a green start marker and a red end marker, and
 * each marker has a leader line to the left or right edge, where its time is printed. Callers set
 * the marks through startRecord and endRecord and pass the playback position through setProgress.
 * A value of -1 means a mark is unset, and while only the start is set the bar grows up to the
 * current progress.
 */
package com.tellavel.tools.mp4cutter.custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class SeekBarBackground extends Drawable {

	private int	left;
	private int	right;
	private int	startRecord	= -1;
	private int	endRecord		= -1;
	private int	progress		= 0;
	private int	max;
	private int	textSize;
	private int	parentCompareCounter;

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	public SeekBarBackground(int _max, int textSize) {
		max = _max;
		this.textSize = textSize;
		parentCompareCounter = 0;
	}

	/**
	 * With no end mark the start is used as given; a start at or past the end is instead placed
	 * 100 before it, e.g. end 50 and new start 80 would give -50, so the pair becomes 0 and 100.
	 */
	public void startRecord(int _startRecord) {
		if (endRecord == -1) {
			startRecord = _startRecord;
		} else {
			// if endRecord is before newStartRecord
			if (endRecord <= _startRecord) {
				// newStartRecord is too close with lastEndRecord, limit it
				startRecord = endRecord - 100;
				if (startRecord < 0) {
					startRecord = 0;
					endRecord = 100;
				}
			} else {
				startRecord = _startRecord;
			}
		}
	}

	/**
	 * An end at or before the start becomes start + 100, and if that passes max the 100-wide
	 * window slides back to end at max, e.g. max 1000 and start 950 give end 1000 and start 900.
	 */
	public void endRecord(int _endRecord) {
		if (startRecord >= _endRecord) {
			endRecord = startRecord + 100;
			if (endRecord > max) {
				endRecord = max;
				startRecord = max - 100;
			}
		} else {
			endRecord = _endRecord;
		}
	}

	public int getStartRecord() {
		return startRecord;
	}

	public void resetEndRecord() {
		endRecord = -1;
	}

	public void resetStartRecord() {
		startRecord = -1;
	}

	public int getEndRecord() {
		return endRecord;
	}

	public void setProgress(int _progress) {
		progress = _progress;
	}

	@Override
	public void setBounds(Rect r) {
		Log.i("Beka", "Set Bounds: l: " + r.left + ", t:" + r.top + ", r: " + r.right + ", b: " + r.bottom);
		super.setBounds(r);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		Rect parent = canvas.getClipBounds();
		Log.i("Beka", "Set Bounds: l: " + parent.left + ", t:" + parent.top + ", r: " + parent.right + ", b: " + parent.bottom);
		Rect rect = new Rect(parent.left, parent.top, parent.right, parent.bottom);
		// difLeft cancels the clip's left offset, so the fill starts at x 0.
		int difLeft = 0 - parent.left;
		rect.left = rect.left + difLeft;
		rect.right = rect.right - difLeft;
		paint.setColor(Color.rgb(255, 255, 255));
		canvas.drawRect(rect, paint);
		// A 2-pixel groove sits at the vertical middle, with a 1-pixel dark line just above it and
		// a 1-pixel light line just below it.
		rect.bottom = rect.bottom / 2 + 1;
		rect.top = rect.bottom - 2;
		paint.setColor(Color.rgb(236, 235, 228));
		canvas.drawRect(rect, paint);
		rect.bottom = rect.top;
		rect.top = rect.top - 1;
		paint.setColor(Color.rgb(152, 151, 148));
		canvas.drawRect(rect, paint);
		rect.top = rect.top + 3;
		rect.bottom = rect.top + 1;
		paint.setColor(Color.rgb(254, 254, 254));
		canvas.drawRect(rect, paint);
		if (startRecord != -1) {
			int tmpEndRec = endRecord;
			if (endRecord == -1) {
				tmpEndRec = progress;
			}
			// Times map to x as time * width / max, computed in long so the product cannot
			// overflow; e.g. 30000 ms, right edge 600 and max 60000 give x 300.
			int left = (int) ((long) startRecord * rect.right / max);
			rect.left = left;
			int startPos = left;
			left = (int) ((long) tmpEndRec * rect.right / max);
			rect.right = (left + 1);
			rect.top = rect.top - 4;
			// No orange bar is drawn until progress has passed the start.
			if (startRecord < tmpEndRec) {
				paint.setColor(Color.rgb(255, 128, 0));
				canvas.drawRect(rect, paint);
			}
			paint.setColor(Color.rgb(100, 180, 100));
			canvas.drawLine(startPos, rect.top - 18, startPos, rect.bottom + 18, paint);
			canvas.drawLine(startPos, rect.top - 18, parent.left + 10, rect.top - 18, paint);
			canvas.drawLine(parent.left + 10, rect.top - 18, parent.left + 10, parent.top + 25, paint);
			paint.setTextSize(textSize);
			canvas.drawText(MyUtils.convertToClock(startRecord, true), parent.left, 0, paint);
			if (endRecord != -1) {
				paint.setColor(Color.rgb(255, 100, 100));
				canvas.drawLine(left, rect.top - 18, left, rect.bottom + 18, paint);
				canvas.drawLine(left, rect.top - 18, parent.right - 10, rect.top - 18, paint);
				canvas.drawLine(parent.right - 10, rect.top - 18, parent.right - 10, parent.top + 25, paint);
				String endText = MyUtils.convertToClock(endRecord, true);
				float endWidth = paint.measureText(endText);
				canvas.drawText(endText, parent.right - endWidth, 0, paint);
			}
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
