/*
 * Immutable holder for a single String message given to the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class StopNearYouPollingEvent
    {
        public final String message;

        public StopNearYouPollingEvent(String message)
        {
            this.message = message;
        }
    }
