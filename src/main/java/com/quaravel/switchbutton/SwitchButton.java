/*
 * Builds a CompoundButton that draws its own track and thumb from isChecked on every draw, with a
 * default size of 50×30 dp.
 */
package com.quaravel.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换开关，setChecked改变状态时通知OnCheckedChangeListener。
 * 画一条圆角底槽和一个圆形滑块，开时滑块在右、底槽为绿色，关时滑块在左、底槽为灰色。
 */
public class SwitchButton extends CompoundButton {
	private static final int ON_COLOR = Color.rgb(0x4c, 0xaf, 0x50);
	private static final int OFF_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);
	private static final int THUMB_COLOR = Color.WHITE;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Clicks reach CompoundButton's click handling, which toggles the checked state.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50×30 dp default unless the parent demands an exact size or
		// imposes a smaller limit; at density 2 the default is 100×60 pixels.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// Example: height 60 gives inset 6 and thumb radius 24. Checked on width 100, the thumb
		// centre is 100-6-24 = 70; unchecked, it is 6+24 = 30.
		float inset = h / 10;
		track.set(0, 0, w, h);
		paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		// A corner radius of h/2 makes both ends of the track semicircles.
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		float r = h / 2 - inset;
		float cx = isChecked() ? w - inset - r : inset + r;
		paint.setColor(THUMB_COLOR);
		canvas.drawCircle(cx, h / 2, r, paint);
	}
}
