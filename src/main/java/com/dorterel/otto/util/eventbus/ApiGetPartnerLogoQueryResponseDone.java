/*
 * One-string event whose message is assigned to a final public field.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetPartnerLogoQueryResponseDone {
        public final String message;

        public ApiGetPartnerLogoQueryResponseDone(String message) {
            this.message = message;
        }
    }
