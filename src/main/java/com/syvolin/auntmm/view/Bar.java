/*
 * Shows a rating-style row of icons: the first ones up to the level use the normal icon and the
 * rest use the disabled icon. When editable, tapping an icon sets the level to that icon's
 * position.
 */
package com.syvolin.auntmm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvolin.auntmm.R;

public class Bar extends LinearLayout {

	private float mLevel;
	private int mNum;
	private Drawable mIcon;
	private Drawable mIconDisabled;
	private boolean mIconVisible;
	private boolean mEditable;

	public Bar(Context context) {
		this(context, null);
	}

	public Bar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Bar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(LinearLayout.HORIZONTAL);
		ImageView iv;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bar, defStyle, 0);
		// The defaults are five icons at level zero.
		mNum = a.getInt(R.styleable.Bar_num, 5);
		mLevel = a.getInt(R.styleable.Bar_level, 0);
		mIcon = a.getDrawable(R.styleable.Bar_icon);
		mIconVisible = a.getBoolean(R.styleable.Bar_icon_visible, true);
		mEditable = a.getBoolean(R.styleable.Bar_editable, false);
		mIconDisabled = a.getDrawable(R.styleable.Bar_icon_disabled);
		a.recycle();
		
		for (int i = 0; i < mNum; i++) {
			iv = new ImageView(context);
			addView(iv);
		}

		update();
	}

	private void update() {
		int i = 0;
		ImageView iv;
		// The level is a float compared with an int index, so level 2.5 fills indexes 0, 1 and 2,
		// three icons.
		for (i = 0; i < mLevel; i++) {
			iv = (ImageView) getChildAt(i);
			iv.setImageDrawable(mIcon);
			// With icons not visible, icons above the level are removed from layout while filled
			// ones are shown again.
			if (!mIconVisible) {
				iv.setVisibility(View.VISIBLE);
			}
		}
		for (; i < mNum; i++) {
			iv = (ImageView) getChildAt(i);
			iv.setImageDrawable(mIconDisabled);
			if (!mIconVisible) {
				iv.setVisibility(View.GONE);
			}
		}

		if (mEditable) {
			for (i = 0; i < mNum; i++) {
				iv = (ImageView) getChildAt(i);
				iv.setTag(i);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tags are zero-based, so tapping the third icon (tag 2) sets level 3.
						setLevel((Integer) view.getTag() + 1 );
					}
				});
			}
		}
	}

	public void setLevel(float level) {
		// Levels above the icon count are ignored and keep the current level.
		if (level > mNum) {
			return;
		}
		mLevel = level;
		update();
	}

	public float getLevel() {
		return mLevel;
	}
}
