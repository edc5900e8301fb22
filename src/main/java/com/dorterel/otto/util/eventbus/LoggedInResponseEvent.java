/*
 * Carries a single String message that the constructor stores and nothing reassigns.
 */
package com.dorterel.otto.util.eventbus;

public class LoggedInResponseEvent
    {
        public final String message;

        public LoggedInResponseEvent(String message)
        {
            this.message = message;
        }
    }
