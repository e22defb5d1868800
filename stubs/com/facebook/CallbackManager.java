// Stand-in for the Facebook SDK's CallbackManager: hands the result of a screen that a Facebook stand-in started
// (login, share) to the callback registered for its request code; other results are not its own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

public class CallbackManager {
    /** Extra of a screen's result carrying an error message; it ends in onError. */
    public static final String EXTRA_ERROR = "com.facebook.ERROR";

    private final SparseArray<ResultHandler<?>> handlers = new SparseArray<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Turns a screen's result into its callback's outcome. */
    public abstract static class ResultHandler<T> {
        private final FacebookCallback<T> callback;

        protected ResultHandler(FacebookCallback<T> callback) {
            this.callback = callback;
        }

        /** The result of a screen that answered RESULT_OK, or null if it answered nothing usable. */
        protected abstract T onOk(Intent data);

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                T result = onOk(data);
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new FacebookException("the screen answered without a result"));
                }
            }
        }
    }

    public void register(int requestCode, ResultHandler<?> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler<?> handler = handlers.get(requestCode);
        Log.d("CallbackManager", "onActivityResult " + requestCode + " " + resultCode + (handler == null ? " not ours" : ""));
        if (handler == null) {
            return false;
        }
        handler.deliver(resultCode, data);
        return true;
    }
}
