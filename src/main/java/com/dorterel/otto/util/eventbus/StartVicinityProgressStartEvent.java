/*
 * Holds one String message in a public, final, constructor-set field.
 */
package com.dorterel.otto.util.eventbus;

public class StartVicinityProgressStartEvent
{
    public final String message;

    public StartVicinityProgressStartEvent(String message)
    {
        this.message = message;
    }
}
