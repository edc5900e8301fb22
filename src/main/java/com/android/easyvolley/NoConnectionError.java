/*
 * A NetworkError subtype, optionally wrapping the Throwable that caused it.
 */
package com.android.easyvolley;

/**
 * 连接错误异常
 */
public class NoConnectionError extends NetworkError
{
    public NoConnectionError() { super(); }

    public NoConnectionError(Throwable reason) { super(reason); }
}
