/*
 * Immutable holder for one String message supplied at construction time.
 */
package com.dorterel.otto.util.eventbus;

public class LoggingInResponseEvent
    {
        public final String message;

        public LoggingInResponseEvent(String message)
        {
            this.message = message;
        }
    }
