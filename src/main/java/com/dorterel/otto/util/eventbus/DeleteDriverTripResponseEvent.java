/*
 * Holds a String message fixed when the object is created.
 */
package com.dorterel.otto.util.eventbus;

public class DeleteDriverTripResponseEvent

{
    public final String message;

    public DeleteDriverTripResponseEvent(String message)
    {
        this.message = message;
    }
}
