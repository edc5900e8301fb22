/*
 * Holds one String message fixed by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class VicinityMapFABprofileEvent {
    public final String message;

    public VicinityMapFABprofileEvent(String message)
    {
        this.message = message;
    }
}
