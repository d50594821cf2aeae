/*
 * Text field that draws a black underline five pixels above its bottom edge.
 */
package com.syvolin.auntmm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	private Paint mPaint;
	
	public LineEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff000000);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    // Drawn after the normal text so the line sits on top, across the full width.
	    canvas.drawLine(0, getHeight() - 5, getWidth()-1, getHeight() - 5, mPaint);
	}

}
