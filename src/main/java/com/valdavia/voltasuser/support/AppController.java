package com.valdavia.voltasuser.support;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * A process-wide holder, built through getInstance rather than as the running Application, that
 * owns one Volley queue and one image loader.
 */
public class AppController extends Application {

    private static AppController instance;
    private ImageLoader imageLoader;
    private static Context context;
    private RequestQueue requestQueue;

    private AppController(Context context) {
        // The context is static and kept from the first caller only, as its application context so
        // that no Activity is held; later calls to getInstance ignore their own context.
        AppController.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context is used so the queue does not hold on to the calling
            // Activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {

        // Makes sure the queue exists before the loader is built on top of it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // Every request gets the same tag, so cancelling by that tag cancels all queued requests.
        req.setTag("ContentValues");
        requestQueue.add(req);
    }
}
