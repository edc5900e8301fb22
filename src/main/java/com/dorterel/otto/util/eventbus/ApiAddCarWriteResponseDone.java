/*
 * Carries one final string message, assigned once by its only constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiAddCarWriteResponseDone {
        public final String message;

        public ApiAddCarWriteResponseDone(String message) {
            this.message = message;
        }
    }
