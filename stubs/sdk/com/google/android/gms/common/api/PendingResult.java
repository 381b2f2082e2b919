// Stand-in for Google Play services common (not served here): a call whose outcome comes later.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    /** Does the call on the current thread; failures come back as a result with a failed status. */
    protected abstract R compute();

    public R await() {
        return compute();
    }

    /** The call's own connect and read time-outs apply, not the given time. */
    public R await(long time, TimeUnit unit) {
        return compute();
    }

    /** Does the call on a background thread and delivers the outcome on the main thread. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            R result = compute();
            main.post(() -> callback.onResult(result));
        }, "PendingResult").start();
    }
}
