package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (xUtils 2 is not served): a failed HTTP call, its message
 * the response status when there was one.
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
