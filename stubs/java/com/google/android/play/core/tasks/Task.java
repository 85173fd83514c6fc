// Stand-in for Google Play's task (play core is served by no registry): a task already complete
// with its result, so a listener is called as soon as it is added.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T _mResult;

    public Task(T result) {
        _mResult = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(_mResult);
        return this;
    }
}
