/*
 * Carries one immutable message string handed in through its sole constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiFacebookWriteResponseDone {
        public final String message;

        public ApiFacebookWriteResponseDone(String message) {
            this.message = message;
        }
    }
