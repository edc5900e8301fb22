/*
 * Immutable holder for one string message supplied when the event is built.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCheckForRiderResponseDone {
        public final String message;

        public ApiCheckForRiderResponseDone(String message) {
            this.message = message;
        }
    }
