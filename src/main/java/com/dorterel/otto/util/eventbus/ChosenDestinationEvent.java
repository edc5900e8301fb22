/*
 * Holds one String message, set once in the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ChosenDestinationEvent
    {
        public final String message;

        public ChosenDestinationEvent(String message)
        {
            this.message = message;
        }
    }
