/*
 * Draws a 3×3 gesture grid and records the order in which one touch passes over its points.
 * Geometry comes from cellSize, pointX and pointY, recomputed from the current size each time, and
 * pointAt hit-tests with the same numbers. onTouchEvent changes sPoints and isError and
 * invalidates on every event; onDraw only reads them. After onComplete, the owner calls markError
 * or clearPassword.
 */
package com.quaravel.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3×3个点，从左上按行编号0到8。手指划过的点依次连起来，
 * 抬起时把经过的点的编号连成字符串（如"0124"）交给OnCompleteListener。
 */
public class LocusPassWordView extends View {
	private static final int NORMAL_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);
	private static final int SELECTED_COLOR = Color.rgb(0x33, 0x99, 0xff);
	private static final int ERROR_COLOR = Color.RED;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 已选中的点，按划过的顺序
	 */
	private List<Integer> sPoints = new ArrayList<Integer>();
	/**
	 * Only changes the color of lines and selected dots. It is reset by the next ACTION_DOWN or by
	 * clearPassword.
	 */
	private boolean isError = false;
	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	/**
	 * 点所在格子的边长：九个点放在视图中间的正方形里
	 */
	private float cellSize() {
		// Example: a 600×900 view gives 200-pixel cells. The grid is 600 pixels square, and pointY
		// shifts it down by (900-600)/2 = 150 to centre it.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float pointX(int index) {
		// For index 5, the column is 5%3 = 2 and the row is 5/3 = 1. In the 600×900 example that
		// puts the point at x = 200×2.5 = 500 and y = 150 + 200×1.5 = 450.
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
	}

	private float pointY(int index) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
	}

	/**
	 * 手指所在的点，不在任何点上返回-1
	 */
	private int pointAt(float x, float y) {
		// The hit radius is a third of a cell, twice the drawn radius of cellSize/6, so touches
		// near a dot still count. Centres are a full cell apart, so hit circles never overlap.
		float r = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i);
			float dy = y - pointY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = cellSize() / 6;
		int color = isError ? ERROR_COLOR : SELECTED_COLOR;
		// 连线
		paint.setStrokeWidth(r / 3);
		paint.setColor(color);
		// The loop starts at 1 because each line joins a point to the one before it; a single
		// point draws no line.
		for (int i = 1; i < sPoints.size(); i++) {
			int a = sPoints.get(i - 1);
			int b = sPoints.get(i);
			canvas.drawLine(pointX(a), pointY(a), pointX(b), pointY(b), paint);
		}
		// 点
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 9; i++) {
			paint.setColor(sPoints.contains(i) ? color : NORMAL_COLOR);
			canvas.drawCircle(pointX(i), pointY(i), r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = pointAt(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 重新开始绘制
			sPoints.clear();
			isError = false;
			if (index != -1) {
				sPoints.add(index);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// contains keeps each point at most once, so the string has at most nine digits. A
			// move that jumps past a dot between two events does not add it.
			if (index != -1 && !sPoints.contains(index)) {
				sPoints.add(index);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (index != -1 && !sPoints.contains(index)) {
				sPoints.add(index);
			}
			// A release with no points selected reports nothing.
			if (!sPoints.isEmpty() && mCompleteListener != null) {
				mCompleteListener.onComplete(toPointString());
			}
			break;
		}
		invalidate();
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	private String toPointString() {
		StringBuffer sb = new StringBuffer();
		for (Integer i : sPoints) {
			sb.append(i);
		}
		return sb.toString();
	}

	/**
	 * 把已画的手势标成错误（红色），下次按下时清除
	 */
	public void markError() {
		// sPoints is kept, so the pattern stays on screen in red.
		isError = true;
		invalidate();
	}

	/**
	 * 清除已画的手势
	 */
	public void clearPassword() {
		sPoints.clear();
		isError = false;
		invalidate();
	}

	public interface OnCompleteListener {
		/**
		 * 手指抬起时调用
		 * 
		 * @param password 经过的点的编号依次连成的字符串
		 */
		public void onComplete(String password);
	}
}
