/*
 * Event object holding a single string message, fixed at construction time.
 */
package com.dorterel.otto.util.eventbus;

public class ApiALTERNATEUserQueryResponseDone {
        public final String message;

        public ApiALTERNATEUserQueryResponseDone(String message) {
            this.message = message;
        }
    }
