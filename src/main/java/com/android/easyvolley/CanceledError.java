/*
 * A VolleyError subtype that can be built with or without a detail message.
 */
package com.android.easyvolley;

/**
 * 请求被取消异常
 */
public class CanceledError extends VolleyError
{
    public CanceledError()
    {
        super();
    }

    public CanceledError(String exceptionMessage)
    {
        super(exceptionMessage);
    }
}
