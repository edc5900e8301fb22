/*
 * Wraps one String message in a final, constructor-set field.
 */
package com.dorterel.otto.util.eventbus;

public class ApiTripmapQueryResponseDone

{
    public final String message;

    public ApiTripmapQueryResponseDone(String message)
    {
        this.message = message;
    }
}
