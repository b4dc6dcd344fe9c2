// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response, written for this app from its callers.
package com.yanzhenjie.nohttp.rest;

/** The outcome of a request: the reply's body, or what went wrong. */
public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
