/*
 * Immutable event holding one message string passed to the constructor unchanged.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetUserCommentsQueryResponseDone {
        public final String message;

        public ApiGetUserCommentsQueryResponseDone(String message) {
            this.message = message;
        }
    }
