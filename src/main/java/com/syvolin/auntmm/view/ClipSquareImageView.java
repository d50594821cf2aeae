/*
 * An ImageView whose clip() returns a new square bitmap cut from the middle of whatever drawable
 * it shows.
 */
package com.syvolin.auntmm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that crops its picture to the centred square.
 */
public class ClipSquareImageView extends ImageView {

	public ClipSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The centred square of the picture, as large as its shorter side. */
	public Bitmap clip() {
		Drawable drawable = getDrawable();
		Bitmap source;
		// Bitmap drawables are used directly; any other drawable is first drawn into an ARGB_8888
		// bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			source = ((BitmapDrawable) drawable).getBitmap();
		} else {
			source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
			drawable.draw(new Canvas(source));
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// For a 400x300 picture the side is 300, so the cut starts at x 50, y 0; when the
		// difference is odd, the offset rounds down.
		return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
	}
}
