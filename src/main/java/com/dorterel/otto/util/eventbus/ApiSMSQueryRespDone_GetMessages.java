/*
 * Holds a single message string in a final public field.
 */
package com.dorterel.otto.util.eventbus;

public class ApiSMSQueryRespDone_GetMessages {
        public final String message;

        public ApiSMSQueryRespDone_GetMessages(String message) {
            this.message = message;
        }
    }
