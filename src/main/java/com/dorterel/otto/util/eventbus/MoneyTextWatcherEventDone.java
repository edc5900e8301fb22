/*
 * Holds a String message in a final field set at construction.
 */
package com.dorterel.otto.util.eventbus;

public class MoneyTextWatcherEventDone
{
    public final String message;

    public MoneyTextWatcherEventDone(String message)
    {
        this.message = message;
    }
}
