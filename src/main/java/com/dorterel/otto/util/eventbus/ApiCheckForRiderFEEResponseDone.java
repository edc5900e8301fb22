/*
 * Event with one public string message stored unchanged from the constructor argument.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCheckForRiderFEEResponseDone {
        public final String message;

        public ApiCheckForRiderFEEResponseDone(String message) {
            this.message = message;
        }
    }
