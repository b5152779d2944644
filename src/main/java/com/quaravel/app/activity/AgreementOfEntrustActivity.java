/*
 * Shows the entrustment agreement as one image in its own layout and ImageView id. The structure
 * matches the other agreement screens. onCreate sets the title, decodes the drawable through the
 * local readBitMap and puts the bitmap in the view. The back icon finishes the activity with the
 * slide-right transition.
 */
package com.quaravel.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;

import java.io.InputStream;

public class AgreementOfEntrustActivity extends BaseActivity{
	
	private ImageView returnIv, entrustprotocol;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.agreement_entrust_layout);
		returnIv = (ImageView) findViewById(R.id.returnIv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("委托协议");
		entrustprotocol = (ImageView) findViewById(R.id.entrustprotocol);
		entrustprotocol.setImageBitmap(readBitMap(AgreementOfEntrustActivity.this,R.drawable.entrustprotocol));
		
		
		returnIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
		
	}
	/**
	 * This is a private copy of the same decoder as in the other agreement screens. It opens the
	 * drawable as a raw stream, so the file's bytes are decoded directly rather than through the
	 * drawable loader.
	 */
	public static Bitmap readBitMap(Context context, int resId){  
		BitmapFactory.Options opt = new BitmapFactory.Options();    
		// RGB_565 drops the alpha channel. Any transparency in the image is lost, and the memory
		// per pixel is halved.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;     
		opt.inPurgeable = true;   
		opt.inInputShareable = true;    
		//获取资源图片  
		InputStream is = context.getResources().openRawResource(resId);  
		return BitmapFactory.decodeStream(is,null,opt);  
	} 
}
