/*
 * Carries a single public final message string and nothing else.
 */
package com.dorterel.otto.util.eventbus;

public class ApiPartnerQueryRespDone_GetMyTrips {
        public final String message;

        public ApiPartnerQueryRespDone_GetMyTrips(String message) {
            this.message = message;
        }
    }
