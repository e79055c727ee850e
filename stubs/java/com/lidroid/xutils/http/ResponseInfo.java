package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo (xUtils 2 is not served): a successful response's status
 * and body.
 */
public final class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
