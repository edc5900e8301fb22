/*
 * Immutable carrier for a single string message given to the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiPrivacyQueryRespDone_GetPrivacy {
        public final String message;

        public ApiPrivacyQueryRespDone_GetPrivacy(String message) {
            this.message = message;
        }
    }
