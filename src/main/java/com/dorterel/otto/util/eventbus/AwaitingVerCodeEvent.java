/*
 * Holds a single String message fixed at construction time.
 */
package com.dorterel.otto.util.eventbus;

public class AwaitingVerCodeEvent
    {
        public final String message;

        public AwaitingVerCodeEvent(String message)
        {
            this.message = message;
        }
    }
