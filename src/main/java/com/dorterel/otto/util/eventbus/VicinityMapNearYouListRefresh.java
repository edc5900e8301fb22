/*
 * Wraps a String message in a final field set at construction.
 */
package com.dorterel.otto.util.eventbus;

public class VicinityMapNearYouListRefresh
{
    public final String message;

    public VicinityMapNearYouListRefresh(String message)
    {
        this.message = message;
    }
}
