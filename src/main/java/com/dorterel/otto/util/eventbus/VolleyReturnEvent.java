/*
 * Carries one String message that cannot change after construction.
 */
package com.dorterel.otto.util.eventbus;

public class VolleyReturnEvent
{
    public final String message;

    public VolleyReturnEvent(String message)
    {
        this.message = message;
    }
}
