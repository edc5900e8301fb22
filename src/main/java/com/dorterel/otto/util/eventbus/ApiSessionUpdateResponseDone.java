/*
 * Holds one final message string, stored as given without checks.
 */
package com.dorterel.otto.util.eventbus;

public class ApiSessionUpdateResponseDone {
        public final String message;

        public ApiSessionUpdateResponseDone(String message) {
            this.message = message;
        }
    }
