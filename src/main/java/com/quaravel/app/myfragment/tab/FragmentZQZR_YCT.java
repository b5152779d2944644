/*
 * Shows three text values of a project taken from the fragment's arguments, and can fill image
 * views asynchronously. onCreateView inflates the layout and copies the "projectContent",
 * "cfhAdvice" and "fundsUse" arguments into the financingMan, acceptBank and repayDate views. Each
 * of these keys must be present and non-null, because toString is called on every one. loadImage
 * and the handler both look views up in the inflated layout, so they work only after onCreateView
 * has run.
 */
package com.quaravel.app.myfragment.tab;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.common.AsnycImageLoader;

import java.text.SimpleDateFormat;

public class FragmentZQZR_YCT extends Fragment {
	private static final String TAG = "FragmentZQZR";
	private TextView financingMan, // 融资人
			acceptBank, // 受托银行
			repayDate; // 还款来源
	
	private ImageView img;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private View view;
	private String picPath;
	private Bitmap bitmap = null;
	private AsnycImageLoader loader = new AsnycImageLoader();
	/**
	 * A message with what 1 sets the bitmap field into imageView1. The no-argument Handler runs on
	 * the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				img = (ImageView) view.findViewById(R.id.imageView1);
				img.setImageBitmap(bitmap);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		view = inflater.inflate(R.layout.page_zqzr_yct_layout, container, false);
		financingMan = (TextView) view.findViewById(R.id.financingMan); 											
		acceptBank = (TextView) view.findViewById(R.id.acceptBank); 								 							
		repayDate = (TextView) view.findViewById(R.id.repayDate);	
		Log.i(TAG, "AAAAAA"+getArguments().get("projectContent").toString());
		financingMan.setText(getArguments().get("projectContent").toString());
		acceptBank.setText(getArguments().get("cfhAdvice").toString());
		repayDate.setText(getArguments().get("fundsUse").toString());
		
		return view;
	}

	public void loadImage(String imgUrl, int id) {
		final ImageView imageView = (ImageView) view.findViewById(id);
		// loadDrawable either returns a cached drawable or hands one to the callback later, and
		// both paths set it on the same ImageView.
		Drawable cachedImage = loader.loadDrawable(imgUrl,
				new AsnycImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {	
						imageView.setImageDrawable(imageDrawable);		
					}
				});
		// 已缓存的图片直接显示
		if (cachedImage != null) {
			System.out.println("afsdfdsfdsfdsf---");
			imageView.setImageDrawable(cachedImage);
		}
	}

}
