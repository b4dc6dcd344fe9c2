// Stand-in for NoHttp's com.yanzhenjie.nohttp.RequestMethod, written for this app from its callers.
package com.yanzhenjie.nohttp;

/** The HTTP method of a request. */
public enum RequestMethod {
    POST
}
