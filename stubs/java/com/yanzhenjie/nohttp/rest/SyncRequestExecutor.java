// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.SyncRequestExecutor, written for this app from its callers.
package com.yanzhenjie.nohttp.rest;

/** Runs a request on the calling thread. */
public enum SyncRequestExecutor {
    INSTANCE;

    public Response<String> execute(StringRequest request) {
        try {
            return new Response<String>(request.send(), null);
        } catch (Exception e) {
            return new Response<String>(null, e);
        }
    }
}
