/*
 * Carries one String message in a final field set at construction.
 */
package com.dorterel.otto.util.eventbus;

public class DateTimeChosenEvent
    {
        public final String message;

        public DateTimeChosenEvent(String message)
        {
            this.message = message;
        }
    }
