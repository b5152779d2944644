/*
 * Draws two concentric rings, with arcs running clockwise from the top for progress and
 * secProgress, plus an optional percentage in the centre. Colors, stroke widths, max, style and
 * text visibility are read once from XML attributes in the constructor. Radius and text size are
 * read from dimension resources on every draw. The setters clamp their value into 0..max and post
 * a redraw, and onDraw reads the stored values.
 */
package com.quaravel.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaravel.app.R;

/**
 * 圆形进度条：外圈是进度，里面第二圈是第二进度，中间显示进度百分比。
 * 文字大小和半径通过getTextSize()、getRadius()取得，子类可以改写。
 */
public class RoundProgressBar extends View {

	/**
	 * Values matched against the style attribute: STROKE draws progress as an open arc, FILL as a
	 * filled wedge.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint;

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int secRoundColor;
	private int secRoundProgressColor;
	private float secRoundWidth;
	private int textColor;
	private int max;
	private boolean textIsDisplayable;
	private int style;

	private int progress;
	private int secProgress;

	public RoundProgressBar(Context context) {
		// The shorter constructors chain down to the three-argument one, so attribute reading
		// happens once in every case.
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);

		// With a null attrs, as when built in code, every field takes the default passed to its
		// getter, for example max 100.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		secRoundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_secRoundColor, Color.LTGRAY);
		secRoundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_secRoundPorgressColor, Color.rgb(0xff, 0x99, 0x00));
		secRoundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_secRoundWidth, 3);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}

	/**
	 * 中间百分比文字的大小
	 */
	public float getTextSize() {
		return getResources().getDimension(R.dimen.Text_size);
	}

	/**
	 * 外圈半径
	 */
	public int getRadius() {
		return (int) getResources().getDimension(R.dimen.RADIUS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		// The centre follows the view size but the radius comes from a resource, so the view must
		// be at least twice the radius plus the stroke in each direction for the rings to fit.
		int radius = getRadius();

		// 外圈
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 外圈进度
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A start of -90 is twelve o'clock. The sweep uses integer math: progress 25 of max
			// 100 gives 360*25/100 = 90 degrees. With useCenter true the arc closes to the centre
			// as a wedge.
			canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
		}

		// 第二圈和第二进度
		int secRadius = radius - (int) getResources().getDimension(R.dimen.OFFSET);
		// Reset to STROKE because FILL style may have left the paint filling.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(secRoundWidth);
		paint.setColor(secRoundColor);
		canvas.drawCircle(centreX, centreY, secRadius, paint);
		paint.setColor(secRoundProgressColor);
		RectF secOval = new RectF(centreX - secRadius, centreY - secRadius, centreX + secRadius, centreY + secRadius);
		canvas.drawArc(secOval, -90, 360 * secProgress / max, false, paint);

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(getTextSize());
			// Example: progress 33 of max 200 gives (33/200)*100 = 16.5, truncated by the int cast
			// to "16%".
			String text = (int) (((float) progress / (float) max) * 100) + "%";
			float textWidth = paint.measureText(text);
			// The text is centred horizontally from its measured width. The baseline sits half a
			// text size below the centre, which roughly centres the digits vertically.
			canvas.drawText(text, centreX - textWidth / 2, centreY + getTextSize() / 2, paint);
		}
	}

	/**
	 * 设置进度，大于max按max算；可在非UI线程调用
	 */
	public synchronized void setProgress(int progress) {
		// Negative values are stored as 0; for example, -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	/**
	 * 设置第二进度，大于max按max算；可在非UI线程调用
	 */
	public synchronized void setSecProgress(int secProgress) {
		// Clamped against the same max as the outer ring.
		this.secProgress = Math.max(0, Math.min(secProgress, max));
		postInvalidate();
	}
}
