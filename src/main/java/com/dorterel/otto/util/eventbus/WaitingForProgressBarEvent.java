/*
 * Holds a single String message assigned once by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class WaitingForProgressBarEvent
{
    public final String message;

    public WaitingForProgressBarEvent(String message)
    {
        this.message = message;
    }
}
