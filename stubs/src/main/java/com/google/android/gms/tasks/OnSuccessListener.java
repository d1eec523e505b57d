// Stand-in for the services library's tasks.OnSuccessListener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
