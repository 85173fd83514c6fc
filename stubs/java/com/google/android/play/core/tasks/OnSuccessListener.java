// Stand-in for Google Play's task listener (play core is served by no registry).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
