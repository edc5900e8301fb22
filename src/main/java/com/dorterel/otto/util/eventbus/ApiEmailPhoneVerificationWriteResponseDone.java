/*
 * Event holding one final string message; a null argument is stored as null.
 */
package com.dorterel.otto.util.eventbus;

public class ApiEmailPhoneVerificationWriteResponseDone {
        public final String message;

        public ApiEmailPhoneVerificationWriteResponseDone(String message) {
            this.message = message;
        }
    }
