// Stand-in for Google Play services common (not served here): receives a pending call's outcome.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
