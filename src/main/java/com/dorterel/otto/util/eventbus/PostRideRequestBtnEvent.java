/*
 * Carries one String message set at construction and readable as a public field.
 */
package com.dorterel.otto.util.eventbus;

public class PostRideRequestBtnEvent
    {
        public final String message;

        public PostRideRequestBtnEvent(String message)
        {
            this.message = message;
        }
    }
