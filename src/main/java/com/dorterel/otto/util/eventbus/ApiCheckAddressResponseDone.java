/*
 * Single-field event: a public final message string passed to the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCheckAddressResponseDone {
        public final String message;

        public ApiCheckAddressResponseDone(String message) {
            this.message = message;
        }
    }
