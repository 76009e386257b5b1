/*
 * Draws touch strokes into an off-screen bitmap that onDraw copies to the screen, so strokes
 * persist between frames. onSizeChanged creates that bitmap, onTouchEvent draws into it starting
 * from the last touch point, and getCacheBitmap hands out a copy. The bitmap and its canvas exist
 * only after onSizeChanged has run, so touch handling and getCacheBitmap need the view to have
 * been laid out first.
 */
package com.miradex.mpos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：笔迹以纯红色(不抗锯齿)画在白底位图上
 */
public class SignView extends View {

	/** 画笔 **/
	private Paint paint;

	/** 签名位图及其画布 **/
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;

	/** 上一个触摸点 **/
	private float lastX, lastY;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Bitmap old = cacheBitmap;
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.drawColor(Color.WHITE);
		// The old strokes are copied onto the new white bitmap at its top-left corner, so a size
		// change keeps the signature, while on a shrink the part outside the new size is cut off.
		// The old bitmap is recycled afterwards and must not be used again.
		if (old != null) {
			cacheCanvas.drawBitmap(old, 0, 0, null);
			old.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event draws a dot, so a single tap leaves a mark, and it records lastX and
			// lastY as the start of the next line.
			cacheCanvas.drawPoint(x, y, paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Moves and the final up event connect the previous point to the current one, e.g. a
			// down at (10,10) followed by a move to (30,10) draws a 20-pixel line.
			cacheCanvas.drawLine(lastX, lastY, x, y, paint);
			break;
		default:
			// Other actions, such as cancel, draw nothing and keep the last point, but still
			// return true.
			return true;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/**
	 * 获取签名位图(副本，调用者可以修改和回收)
	 */
	public Bitmap getCacheBitmap() {
		// copy makes a separate mutable ARGB_8888 bitmap, so later strokes or clearScreen do not
		// change the returned one.
		return cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * 清空签名
	 */
	public void clearScreen() {
		if (cacheCanvas != null) {
			cacheCanvas.drawColor(Color.WHITE);
			invalidate();
		}
	}
}
