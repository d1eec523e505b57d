// Stand-in for the services library's tasks.Task: an already finished task holding its result.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    // Posted on the main thread; skipped if the activity is gone by then.
    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed())
                    listener.onSuccess(result);
            }
        });
        return this;
    }
}
