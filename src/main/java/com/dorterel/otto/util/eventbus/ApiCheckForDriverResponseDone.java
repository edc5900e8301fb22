/*
 * Carries a string message that is final, so holders cannot reassign it.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCheckForDriverResponseDone {
        public final String message;

        public ApiCheckForDriverResponseDone(String message) {
            this.message = message;
        }
    }
