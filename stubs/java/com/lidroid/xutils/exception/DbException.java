// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException, written for this app from its callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
