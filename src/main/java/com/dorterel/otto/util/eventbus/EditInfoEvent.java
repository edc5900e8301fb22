/*
 * Holds one String message assigned by the constructor and never reassigned.
 */
package com.dorterel.otto.util.eventbus;

public class EditInfoEvent
    {
        public final String message;
        public EditInfoEvent(String message)
        {
            this.message = message;
        }
    }
