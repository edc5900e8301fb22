/*
 * Plain event carrying a single final message string set at construction.
 */
package com.dorterel.otto.util.eventbus;

public class ApiEndTripResponseDone {
        public final String message;

        public ApiEndTripResponseDone(String message) {
            this.message = message;
        }
    }
