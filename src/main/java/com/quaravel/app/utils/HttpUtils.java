/*
 * Keeps one lazily created instance that holds a Handler set by the caller; the inner Runnable
 * stores a Project handed to it.
 */
package com.quaravel.app.utils;

import android.os.Handler;

import com.quaravel.app.model.invest.Project;

public class HttpUtils {

    private static HttpUtils sHttpUtils;

    private Handler mHandler;

    /**
     * 获取工具类实例
     */
    public static HttpUtils getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (sHttpUtils == null) {
            sHttpUtils = new HttpUtils();
        }
        return sHttpUtils;
    }

    /**
     * 设置handler，以响应事件
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void startFakeRequests(Project entity) {
    }

    class FakeTask implements Runnable {

        private Project mEntity;

        public FakeTask(Project entity) {
            mEntity = entity;
        }

        @Override
        public void run() {
        }
    }
}
