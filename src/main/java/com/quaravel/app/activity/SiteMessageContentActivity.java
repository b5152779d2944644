/*
 * Displays one site message passed in the launching Intent as a serializable RecordItem under
 * "item". Its date becomes the title and its item name the body, and the back image finishes the
 * screen with a slide-out animation.
 */
package com.quaravel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.RecordItem;

public class SiteMessageContentActivity extends BaseActivity{

	private ImageView returnIv;
	private TextView contentTv;
	private TextView contentTitleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_message_content_layout);
		contentTv = (TextView) findViewById(R.id.contentTv);
		returnIv = (ImageView)findViewById(R.id.returnIv);
		contentTitleTv = (TextView) findViewById(R.id.contentTitleTv);
		
		// Requires the caller to put a RecordItem under "item"; without it, ri is null and the
		// next line throws.
		RecordItem ri = (RecordItem) getIntent().getSerializableExtra("item");
		
		contentTitleTv.setText(ri.getItemDate());
		contentTv.setText(ri.getItemName());
		
		returnIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
	    				R.anim.push_right_in);
			}
			});
		
	}

}
