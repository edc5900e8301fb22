/*
 * Holds one String message, stored once by its constructor.
 */
package com.dorterel.otto.util.eventbus;

public class GoNowEventDone

{
    public final String message;

    public GoNowEventDone(String message)
    {
        this.message = message;
    }
}
