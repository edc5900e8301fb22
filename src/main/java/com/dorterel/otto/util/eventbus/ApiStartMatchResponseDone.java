/*
 * Event wrapping one public final string message set by its constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiStartMatchResponseDone {
        public final String message;

        public ApiStartMatchResponseDone(String message) {
            this.message = message;
        }
    }
