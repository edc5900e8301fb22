/*
 * Event with one immutable string message, stored exactly as passed in.
 */
package com.dorterel.otto.util.eventbus;

public class ApiMyTripsQueryResponseDone {
        public final String message;

        public ApiMyTripsQueryResponseDone(String message) {
            this.message = message;
        }
    }
