package com.android.easyvolley;

/**
 * 连接超时
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
