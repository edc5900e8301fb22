/*
 * Wraps one String message fixed when the object is constructed.
 */
package com.dorterel.otto.util.eventbus;

public class StopFlasherPollingEvent
{
    public final String message;

    public StopFlasherPollingEvent(String message)
    {
        this.message = message;
    }
}
