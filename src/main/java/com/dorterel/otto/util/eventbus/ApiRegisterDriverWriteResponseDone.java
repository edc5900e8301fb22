/*
 * Event whose only state is a public final message string.
 */
package com.dorterel.otto.util.eventbus;

public class ApiRegisterDriverWriteResponseDone {
        public final String message;

        public ApiRegisterDriverWriteResponseDone(String message) {
            this.message = message;
        }
    }
