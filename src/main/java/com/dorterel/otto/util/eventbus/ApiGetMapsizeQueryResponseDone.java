/*
 * Holds a message string, with no other state, methods or validation.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetMapsizeQueryResponseDone {
        public final String message;

        public ApiGetMapsizeQueryResponseDone(String message) {
            this.message = message;
        }
    }
