/*
 * Wraps a String message set once when the object is built.
 */
package com.dorterel.otto.util.eventbus;

public class FragmentTripListRefresh
{
    public final String message;

    public FragmentTripListRefresh(String message)
    {
        this.message = message;
    }
}
