/*
 * Stand-in for the GIF view library (com.ant.liao.GifView), which no registry here serves; only the
 * members that the app calls. It shows the GIF resource given to setGifImage at its own pixel size:
 * the first frame, decoded by BitmapFactory. It does not animate.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

	/** COVER: the first frame is shown in place of the animation. */
	public enum GifImageType {
		COVER
	}

	private Bitmap frame;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		frame = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(frame == null ? 0 : frame.getWidth(), frame == null ? 0 : frame.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}
}
