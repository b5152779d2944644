/*
 * Tears down a Volley request queue that belongs to a screen that is going away.
 */
package com.quaravel.app.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyUtils {

    /**
     * Releases a screen's request queue when the screen is destroyed: what is still in flight is
     * cancelled, so no answer reaches the destroyed screen, and the queue's threads stop. A null
     * queue (no request made yet) is left alone.
     */
    public static void release(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) {
                    // Accepting every request makes cancelAll clear the whole queue, not only
                    // requests with a given tag.
                    return true;
                }
            });
            queue.stop();
        }
    }
}
