/*
 * Wraps a single message string in a public final field.
 */
package com.dorterel.otto.util.eventbus;

public class ApiHomeVerificationResponseDone {
        public final String message;

        public ApiHomeVerificationResponseDone(String message) {
            this.message = message;
        }
    }
