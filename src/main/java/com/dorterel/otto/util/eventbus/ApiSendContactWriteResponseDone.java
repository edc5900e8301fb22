/*
 * One-field event holding a final string message passed in at construction.
 */
package com.dorterel.otto.util.eventbus;

public class ApiSendContactWriteResponseDone {
        public final String message;

        public ApiSendContactWriteResponseDone(String message) {
            this.message = message;
        }
    }
