/*
 * Holds one final String message supplied to the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiTripmapWriteResponseDone

{
    public final String message;

    public ApiTripmapWriteResponseDone(String message)
    {
        this.message = message;
    }
}
