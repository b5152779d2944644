/*
 * Displays one project's details taken from the fragment arguments. Three text views are filled
 * from string keys, and a picture is loaded through AsnycImageLoader when a picPath is given. The
 * arguments bundle must be set before onCreateView runs, since every field is read from it there.
 */
package com.quaravel.app.myfragment.tab;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.AppConstant;
import com.quaravel.app.R;
import com.quaravel.app.common.AsnycImageLoader;

/**
 * 项目信息：融资人、受托银行、还款日期和项目图片
 */
public class FragmentZQZR extends Fragment {
	private static final String TAG = "FragmentZQZR";
	private TextView financingMan, // 融资人
			acceptBank, // 受托银行
			repayDate; // 还款日期

	/**
	 * Kept so loadImage can find the image view; loadImage therefore only works after onCreateView
	 * has inflated it.
	 */
	private View view;
	private String picPath;
	private AsnycImageLoader loader = new AsnycImageLoader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		view = inflater.inflate(R.layout.page_zqzr_layout, container, false);
		financingMan = (TextView) view.findViewById(R.id.financingMan);
		acceptBank = (TextView) view.findViewById(R.id.acceptBank);
		repayDate = (TextView) view.findViewById(R.id.repayDate);
		// The financing-person field is filled from the "trueName" key.
		financingMan.setText(getArguments().getString("trueName"));
		acceptBank.setText(getArguments().getString("acceptBank"));
		repayDate.setText(getArguments().getString("repayDate"));
		picPath = getArguments().getString("picPath");
		// Without picPath, imageView1 keeps whatever the layout gives it. Otherwise the path is
		// appended to AppConstant.PIC_PATH to form the URL.
		if (picPath != null) {
			loadImage(AppConstant.PIC_PATH + picPath, R.id.imageView1);
		}

		return view;
	}

	public void loadImage(String imgUrl, int id) {
		// Declared final so the anonymous callback can set the drawable on it later.
		final ImageView imageView = (ImageView) view.findViewById(id);
		// The image can be set by two routes: the callback, and the drawable returned here, which
		// is handled below.
		Drawable cachedImage = loader.loadDrawable(imgUrl,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		// 已缓存的图片直接显示
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}

}
