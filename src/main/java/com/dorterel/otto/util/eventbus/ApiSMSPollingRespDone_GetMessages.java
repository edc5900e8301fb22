/*
 * Carries one string message, assigned once in its constructor and final thereafter.
 */
package com.dorterel.otto.util.eventbus;

public class ApiSMSPollingRespDone_GetMessages {
        public final String message;

        public ApiSMSPollingRespDone_GetMessages(String message) {
            this.message = message;
        }
    }
