/*
 * Wraps one final string message, supplied when the event is constructed.
 */
package com.dorterel.otto.util.eventbus;

public class ApiRecipientQueryRespDone {
        public final String message;

        public ApiRecipientQueryRespDone(String message) {
            this.message = message;
        }
    }
