/*
 * Wraps one string message in a field that is final and public.
 */
package com.dorterel.otto.util.eventbus;

public class ApiAuthWriteResponseDone {
        public final String message;

        public ApiAuthWriteResponseDone(String message) {
            this.message = message;
        }
    }
