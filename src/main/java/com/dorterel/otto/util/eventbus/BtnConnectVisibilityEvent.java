/*
 * Wraps a String message that cannot be reassigned after construction.
 */
package com.dorterel.otto.util.eventbus;

public class BtnConnectVisibilityEvent
    {
        public final String message;

        public BtnConnectVisibilityEvent(String message)
        {
            this.message = message;
        }
    }
