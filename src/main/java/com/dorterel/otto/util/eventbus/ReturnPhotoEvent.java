/*
 * Holds one String message that is fixed at construction.
 */
package com.dorterel.otto.util.eventbus;

public class ReturnPhotoEvent
    {
        public final String message;

        public ReturnPhotoEvent(String message)
        {
            this.message = message;
        }
    }
