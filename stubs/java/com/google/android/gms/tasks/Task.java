// Stand-in for Play services' Task: the result of a piece of work that completes once, with a
// value or an exception. Listeners added after completion run at once; listeners waiting for a
// completion made on another thread run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> waiting = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                waiting.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    void finish(TResult value, Exception error) {
        final List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toCall = new ArrayList<>(waiting);
            waiting.clear();
        }
        if (toCall.isEmpty()) {
            return;
        }
        Runnable notify = () -> {
            for (OnCompleteListener<TResult> l : toCall) {
                l.onComplete(this);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null || main.isCurrentThread()) {
            notify.run();
        } else {
            new Handler(main).post(notify);
        }
    }
}
