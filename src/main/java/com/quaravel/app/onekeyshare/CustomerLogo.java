/*
 * Groups a label, a click listener and a bitmap into one record with public fields.
 */
package com.quaravel.app.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
