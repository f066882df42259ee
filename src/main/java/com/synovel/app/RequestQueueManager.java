/*
 * Lazily creates one process-wide instance holding a single Volley request queue, and adds
 * requests to it, each tagged with the shared TAG.
 */
package com.synovel.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {
    private static RequestQueueManager instance;
   private RequestQueue queue;
    public static final String TAG = "c";
    /**
     * Must be set before the first getRequestQueue call, since the queue is built from it.
     */
    public static Context appContext;

    public static synchronized RequestQueueManager getInstance(){
        if(instance == null)
            instance = new RequestQueueManager();
        return instance;
    }

    public RequestQueue getRequestQueue(){
        {
            if (queue == null ) {
                queue = Volley.newRequestQueue(appContext);
            }
        }

        return queue;
    }

    public <T> void addToRequestQueue(Request<T> req){
        req.setTag((Object) TAG);
        getRequestQueue().add(req);
    }
}
