/*
 * Carries one String message fixed once the constructor runs.
 */
package com.dorterel.otto.util.eventbus;

public class NearYouProgressBarEvent
{
    public final String message;

    public NearYouProgressBarEvent(String message)
    {
        this.message = message;
    }
}
