/*
 * Carries one message string, assigned in the constructor and final afterward.
 */
package com.dorterel.otto.util.eventbus;

public class ApiStartVicinityResponseDone {
        public final String message;

        public ApiStartVicinityResponseDone(String message) {
            this.message = message;
        }
    }
