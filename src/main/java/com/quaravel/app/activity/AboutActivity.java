/*
 * A static about page whose back arrow closes the screen with the right-slide exit animation.
 */
package com.quaravel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.quaravel.app.R;

/**关于我们页面
 * @category	Activity
 */
public class AboutActivity extends BaseActivity {

	private ImageView returnIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);

		returnIv = (ImageView) findViewById(R.id.returnIv);
		returnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// Called after finish() so the exit uses the slide-right animation pair instead of
				// the default transition.
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
	}
}
