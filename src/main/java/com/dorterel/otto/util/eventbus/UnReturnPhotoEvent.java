/*
 * Carries one String message, stored in a final field when the object is created.
 */
package com.dorterel.otto.util.eventbus;

public class UnReturnPhotoEvent
        {
            public final String message;

            public UnReturnPhotoEvent(String message)
            {
                this.message = message;
            }
        }
