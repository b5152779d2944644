/*
 * A welcome animation built on BaseView. It draws the lg bitmap stretched to WelcomeActivity's
 * screen size, first over white, then in a splash state. A per-frame countdown moves it from the
 * logo state to the splash state. A few frames after that, it calls gotoMenu on the welcome
 * activity.
 */
package com.quaravel.app.welcome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quaravel.app.R;
import com.quaravel.app.utils.BitmapUitl;

public class LogoView extends BaseView {
	public static final int STATE_LOGO1 = 0;
	public static final int STATE_SPLASH = 2;
	int state;
	Bitmap lg;
	int logo1Time;
	int i=0;
	int splashTime;

	public LogoView(Context context) {
		super(context);
		// Set after the base constructor has already started the loop, so the first frame may
		// still use 100 ms.
		frameTime = 200;
	}

	@Override
	public void init(){	
		lg = BitmapFactory.decodeResource(getResources(), R.drawable.lg);
		// Decremented once per update; the state switches when the count reaches -1, after 9
		// updates, about 1.8 s at 200 ms per frame.
		logo1Time = 8;
		state = STATE_LOGO1;
		super.init();
	}
	
	@Override
	public void update() {
		switch(state){
		case STATE_LOGO1:
			logo1Time--;
			if(logo1Time < 0){
				state = STATE_SPLASH;
			}			
			break;	
		case STATE_SPLASH:
			splashTime++;
			// Fires once, on the fourth splash update (about 0.8 s later). Later updates keep
			// counting past 4 without matching again.
			if(splashTime == 4){
				// the activity hosting this view
				CopyOfWelcomeActivity.me.gotoMenu();
			}
			break;
		}
	}
	
	@Override
	public void renderNew(Canvas canvas, Paint paint) {
		switch (state) {
		case STATE_LOGO1:
			canvas.drawColor(Color.WHITE);
			// The bitmap is resized again on every frame, to WelcomeActivity's ScreenW and
			// ScreenH.
			canvas.drawBitmap(BitmapUitl.BitmapResize(lg, WelcomeActivity.ScreenW, WelcomeActivity.ScreenH), 0, 0, paint);
			break;
		case STATE_SPLASH:
			canvas.drawBitmap(BitmapUitl.BitmapResize(lg, WelcomeActivity.ScreenW, WelcomeActivity.ScreenH), 0, 0, paint);
			break;
		}
	}
	
	@Override
	public void eventTouchMove() {
		super.eventTouchMove();
	}
	
	@Override
	public void eventTouchUp() {
		super.eventTouchUp();
	}
	
	@Override
	public void eventTouchDown() {
	}
	
}
