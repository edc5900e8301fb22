/*
 * Holds one String message fixed at construction and exposed publicly.
 */
package com.dorterel.otto.util.eventbus;

public class FragmentNearYouListRefresh
{
    public final String message;

    public FragmentNearYouListRefresh(String message)
    {
        this.message = message;
    }
}
