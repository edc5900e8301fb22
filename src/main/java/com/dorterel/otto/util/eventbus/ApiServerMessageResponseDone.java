/*
 * Carries a single string message that cannot be reassigned after construction.
 */
package com.dorterel.otto.util.eventbus;

public class ApiServerMessageResponseDone {
        public final String message;

        public ApiServerMessageResponseDone(String message) {
            this.message = message;
        }
    }
