/*
 * EditText that first paints a fixed gray label, 20-pixel text at x 10 and baseline height/2 + 5,
 * and then does its normal drawing.
 */
package com.miradex.mpos.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputEditText extends EditText {

	public InputEditText(Context context) {
		super(context);
	}
	
	public InputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public InputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(20);
		paint.setColor(Color.GRAY);
		canvas.drawText("输入提示文本:", 10, getHeight()/2+5, paint);
		
		// Runs after the label is drawn, so the field's own content paints on top of it.
		super.onDraw(canvas);
	}
}
