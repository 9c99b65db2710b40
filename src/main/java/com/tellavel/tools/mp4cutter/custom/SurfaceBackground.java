/*
 * Draws a video frame stretched over the whole clip area and centres a square play icon on it,
 * sized to half the shorter side.
 */
package com.tellavel.tools.mp4cutter.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tellavel.tools.mp4cutter.R;

public class SurfaceBackground extends Drawable {

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	Bitmap	bmp;
	Bitmap	thumb;

	public SurfaceBackground(Context context, Bitmap bmp) {
		this.bmp = bmp;
		thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_thumb);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		Rect parent = canvas.getClipBounds();
		// Without a frame bitmap, only the icon is drawn.
		if (bmp != null)
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), parent, paint);
		int len;
		if (parent.width() > parent.height())
			len = parent.height() / 2;
		else
			len = parent.width() / 2;
		// Each draw scales from the decoded icon, so earlier sizes leave no trace.
		Bitmap scaled = Bitmap.createScaledBitmap(thumb, len, len, true);
		// E.g. an 800×600 area gives a 300-pixel icon at (250, 150).
		canvas.drawBitmap(scaled, (parent.width() - len) / 2, (parent.height() - len) / 2, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
