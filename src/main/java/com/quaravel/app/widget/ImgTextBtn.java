/*
 * Builds a horizontal LinearLayout by inflating an image child and a text child into itself, then
 * configures them from the ImgTextBtn XML attributes. Text size and color are applied only when
 * set, so otherwise the inflated layout's own values stay.
 */
package com.quaravel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravel.app.R;

/**
 * 图片在左、文字在右的按钮，图片和文字由ImgTextBtn属性设置
 */
public class ImgTextBtn extends LinearLayout {
	private ImageView img;
	private TextView tv;

	public ImgTextBtn(Context context) {
		this(context, null);
	}

	public ImgTextBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImgTextBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot true adds the layout's views to this view, so the findViewById calls below
		// find the children.
		LayoutInflater.from(context).inflate(
				R.layout.widget_image_text_btn_horizontal_layout, this, true);
		img = (ImageView) findViewById(R.id.widget_image_text_btn_Img);
		tv = (TextView) findViewById(R.id.widget_image_text_btn_TV);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImgTextBtn);
		// A missing ImgDraw or TVText attribute yields null, which clears the image or text.
		img.setImageDrawable(a.getDrawable(R.styleable.ImgTextBtn_ImgDraw));
		tv.setText(a.getText(R.styleable.ImgTextBtn_TVText));
		if (a.hasValue(R.styleable.ImgTextBtn_TVTextSize)) {
			// getDimension already returns pixels, so the unit must be PX to avoid scaling the
			// size twice.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					a.getDimension(R.styleable.ImgTextBtn_TVTextSize, 0));
		}
		if (a.hasValue(R.styleable.ImgTextBtn_TVTextColor)) {
			tv.setTextColor(a.getColor(R.styleable.ImgTextBtn_TVTextColor, 0));
		}
		a.recycle();
		setGravity(Gravity.CENTER);
		// Clickable so the whole row receives the click.
		setClickable(true);
	}

	/**
	 * 不可用时图片和文字也一起变灰
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		img.setEnabled(enabled);
		tv.setEnabled(enabled);
	}
}
