package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's DbException (xUtils 2 is not served): a failed database call.
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
