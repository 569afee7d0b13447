/*
 * Stand-in for Google Play services' Task (no Play services here): a task that is already
 * complete, so listeners are told at once.
 */
package com.google.android.gms.tasks;

public class Task<T> {

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
