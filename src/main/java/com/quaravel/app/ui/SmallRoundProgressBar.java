/*
 * A RoundProgressBar variant whose overridden getters take the text size and radius from the
 * small-size dimension resources.
 */
package com.quaravel.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravel.app.R;

public class SmallRoundProgressBar extends  RoundProgressBar
{

	public SmallRoundProgressBar(Context context)
	{
		// The constructors chain down to the three-argument one, passing null attributes and style
		// 0.
		this(context,null);
	}

	public SmallRoundProgressBar(Context context, AttributeSet attrs)
	{

		this(context,attrs,0);
	}

	public SmallRoundProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	@Override
	public float getTextSize()
	{
		// The cast to int drops the fractional pixels before the value widens back to float.
		return (int) getResources().getDimension(
				R.dimen.Small_Text_size);
	}

	@Override
	public int getRadius()
	{
		return (int) getResources().getDimension(
				R.dimen.SMALLRADIUS);
	}
}
