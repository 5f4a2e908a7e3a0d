package com.quasarix.otoreport.library;

import java.util.concurrent.Callable;

/**
 * Runs a request off the main thread and hands its result, or null where it threw, to the
 * callback on that thread: the callback moves to the UI thread itself.
 */
public class AsyncRequest {

    public interface Callback {
        void onComplete(Object result);
    }

    public void execute(Callable callable, Callback callback) {
        new Thread(() -> {
            Object result;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            callback.onComplete(result);
        }).start();
    }
}
