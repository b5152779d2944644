/*
 * Animates a RoundProgressBar by raising its two progress values on a background thread. The
 * constructor pushes the starting values to the bar at once. show() then starts a thread that,
 * every 100 ms, adds 2 to the main value and 1 to the second value and pushes both to the bar.
 */
package com.quaravel.app.model;

import com.quaravel.app.ui.RoundProgressBar;

/**
 * Util-进度球渐变工具类
 * 
 * 
 */
public class DoubleCircle {

	// real progress
	private int progress = 0;

	// second progress
	private int secProgress = 0;

	private Runnable runnable;
	private RoundProgressBar roundProgressBar;
	public Thread thread; // 线程

	public DoubleCircle() {
	}

	public DoubleCircle(RoundProgressBar prb, int progress, int secProgress) {
		if (prb != null) {
			this.roundProgressBar = prb;
		}
		if (progress != 0) {
			this.progress = progress;
		}
		if (secProgress != 0) {
			this.secProgress = secProgress;
		}
		prb.setProgress(progress);
		prb.setSecProgress(secProgress);
	}

	public void show() {
		runnable = new Runnable() {

			@Override
			public void run() {
				// The test runs before each step, so from a start of 0 the loop makes 51 steps of
				// 100 ms (about 5.1 s) and ends with the values at 102 and 51.
				while (progress <= 100) {
					progress = progress + 2;
					secProgress = secProgress + 1;
					roundProgressBar.setProgress(progress);
					roundProgressBar.setSecProgress(secProgress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread = new Thread(runnable); // 实例化线程
		thread.start(); // 线程开始
	}
}
