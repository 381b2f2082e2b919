// Stand-in for Google Analytics (not served here): a short description of an exception.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public final class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** e.g. "NullPointerException (@Foo:bar:12) {main}". */
    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        String where = trace.length == 0 ? "" : " (@" + trace[0].getClassName().replaceAll(".*\\.", "") + ":"
                + trace[0].getMethodName() + ":" + trace[0].getLineNumber() + ")";
        return t.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
