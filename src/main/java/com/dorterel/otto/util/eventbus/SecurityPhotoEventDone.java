/*
 * Carries a single String message set once in its constructor.
 */
package com.dorterel.otto.util.eventbus;

public class SecurityPhotoEventDone
{
    public final String message;

    public SecurityPhotoEventDone(String message)
    {
        this.message = message;
    }
}
