/*
 * Holds one String message, stored by the constructor and never reassigned.
 */
package com.dorterel.otto.util.eventbus;

public class SMSSendOccurred
{
    public final String message;

    public SMSSendOccurred(String message)
    {
        this.message = message;
    }
}
