/*
 * Wraps a String message that stays fixed after construction.
 */
package com.dorterel.otto.util.eventbus;

public class SearchRefresh
{
    public final String message;

    public SearchRefresh(String message)
    {
        this.message = message;
    }
}
