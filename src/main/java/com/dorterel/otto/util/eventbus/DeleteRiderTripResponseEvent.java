/*
 * Wraps one String message; the final field cannot change afterwards.
 */
package com.dorterel.otto.util.eventbus;

public class DeleteRiderTripResponseEvent

{
    public final String message;

    public DeleteRiderTripResponseEvent(String message)
    {
        this.message = message;
    }
}
