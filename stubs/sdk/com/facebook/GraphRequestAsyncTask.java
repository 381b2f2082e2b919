// Stand-in for the Facebook SDK (a sign-in service, not served here): handle of a running Graph request.
package com.facebook;

public final class GraphRequestAsyncTask {
    GraphRequestAsyncTask() {
    }
}
