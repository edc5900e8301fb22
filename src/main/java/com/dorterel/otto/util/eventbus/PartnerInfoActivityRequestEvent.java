/*
 * Holds a single String message, passed to the constructor and kept unchanged afterwards.
 */
package com.dorterel.otto.util.eventbus;

public class PartnerInfoActivityRequestEvent
    {
        public final String message;

        public PartnerInfoActivityRequestEvent(String message)
        {
            this.message = message;
        }
    }
