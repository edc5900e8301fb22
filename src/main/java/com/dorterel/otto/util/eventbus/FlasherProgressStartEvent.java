/*
 * Carries a single String message in a public final field.
 */
package com.dorterel.otto.util.eventbus;

public class FlasherProgressStartEvent
{
    public final String message;

    public FlasherProgressStartEvent(String message)
    {
        this.message = message;
    }
}
