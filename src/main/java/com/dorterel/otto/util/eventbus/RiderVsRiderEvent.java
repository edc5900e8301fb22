/*
 * Wraps a single String message assigned once by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class RiderVsRiderEvent
    {
        public final String message;

        public RiderVsRiderEvent(String message)
        {
            this.message = message;
        }
    }
