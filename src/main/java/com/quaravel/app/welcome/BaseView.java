/*
 * A SurfaceView that drives its own frame loop. The constructor calls init, then starts a thread
 * that runs event, update and render in turn until running is cleared. Touches arrive on the UI
 * thread and are stored in eventType and the touch coordinates. The loop thread reads them once
 * per frame in event, then resets them. Subclasses override init, update, renderNew and the
 * eventTouch hooks. init runs inside the base constructor, before a subclass's own constructor
 * body.
 */
package com.quaravel.app.welcome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class BaseView extends SurfaceView implements Runnable {
	public static final int EVENT_NON = 0;
	public static final int EVENT_TOUCHDOWN = 1;
	public static final int EVENT_TOUCHUP = 2;
	public static final int EVENT_TOUCHMOVE = 3;
	long turns = 0;
	/**
	 * Target frame length in milliseconds; the loop sleeps for the rest of the frame when the work
	 * finishes early.
	 */
	int frameTime = 100;
	float touchX;
	float touchY;
	int eventType;
	Paint paint = new Paint();
	Random ran = new Random();
	/**
	 * Frames per second: 1000/frameTime when on schedule, otherwise 1000 divided by the actual
	 * duration, so a 250 ms frame gives 4.
	 */
	float freshFrames;
	public boolean running;
	public BaseView(Context context) {
		super(context);
		init();
		// Set before the thread starts so that the loop's first check passes.
		running = true;
		new Thread(this).start();
		
	}
	public void init(){		
	}
	
	@Override
	public void run() {
		while(running){
			long startTime = System.currentTimeMillis();
			turns++;
			event();			
			update();
			render();
			long endTime = System.currentTimeMillis();
			long turnTime = endTime - startTime;
			// For example, with frameTime 100, a frame that took 30 ms sleeps 70 ms.
			if(turnTime < frameTime){
				freshFrames = 1000.0f / frameTime;
				try {
					Thread.sleep(frameTime - turnTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				freshFrames = 1000.0f / turnTime;
			}
		}
		
	}

	public void render() {
		SurfaceHolder sh = getHolder();
		Canvas canvas = sh.lockCanvas();
		// lockCanvas can return null while the surface is not ready; that frame then draws
		// nothing.
		if(canvas != null){
			canvas.drawColor(Color.BLUE);
			renderNew(canvas,paint);
			sh.unlockCanvasAndPost(canvas);
		}		
	}
	
	public void renderNew(Canvas canvas,Paint paint){
		
	}
	public void update(){
	}
	
	public void event(){
		switch(eventType){
		case EVENT_TOUCHDOWN:
				eventTouchDown();
			break;
		case EVENT_TOUCHUP:
				eventTouchUp();
			break;
		case EVENT_TOUCHMOVE:
				eventTouchMove();
			break;
		}
		// Only the latest touch since the previous frame is handled, because each new touch
		// overwrites eventType.
		eventType=EVENT_NON;
	}
	
	public void eventTouchMove() {
	}
	public void eventTouchUp() {
	}
	public void eventTouchDown() {
	}
	public boolean onTouchEvent(MotionEvent event) {
		boolean catchedTouch = false;
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			eventType = EVENT_TOUCHDOWN;
			touchX = event.getX();
			touchY = event.getY();
			catchedTouch = true;
		}else if(event.getActionMasked() == MotionEvent.ACTION_UP){
			eventType = EVENT_TOUCHUP;
			touchX = event.getX();
			touchY = event.getY();
			catchedTouch = true;
		}
		else if(event.getActionMasked() == MotionEvent.ACTION_MOVE){			
			eventType = EVENT_TOUCHMOVE;
			touchX = event.getX();
			touchY = event.getY();
			catchedTouch = true;
		}
		else{
			// Any other action falls through to the default SurfaceView handling.
			catchedTouch = super.onTouchEvent(event);		
		}
		return catchedTouch;
	}
}
