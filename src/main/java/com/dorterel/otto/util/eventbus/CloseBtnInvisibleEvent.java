/*
 * Immutable holder of a single String message passed in when it is constructed.
 */
package com.dorterel.otto.util.eventbus;

public class CloseBtnInvisibleEvent
        {
            public final String message;

            public CloseBtnInvisibleEvent(String message)
            {
                this.message = message;
            }
        }
