/*
 * Holds one string message, which stays fixed once the constructor has run.
 */
package com.dorterel.otto.util.eventbus;

public class ApiFacebookQueryResponseDone {
        public final String message;

        public ApiFacebookQueryResponseDone(String message) {
            this.message = message;
        }
    }
