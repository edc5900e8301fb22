/*
 * Event value type whose sole state is one immutable string message.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCancelTripWriteResponseDone {
        public final String message;

        public ApiCancelTripWriteResponseDone(String message) {
            this.message = message;
        }
    }
