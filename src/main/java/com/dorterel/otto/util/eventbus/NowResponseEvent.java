/*
 * Wraps one String message exposed through a public final field.
 */
package com.dorterel.otto.util.eventbus;

public class NowResponseEvent

{
    public final String message;

    public NowResponseEvent(String message)
    {
        this.message = message;
    }
}
