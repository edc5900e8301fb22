/*
 * One-field event class whose constructor stores its message string as given.
 */
package com.dorterel.otto.util.eventbus;

public class ApiConfirmPartnerResponseDone {
        public final String message;

        public ApiConfirmPartnerResponseDone(String message) {
            this.message = message;
        }
    }
