/*
 * Event object storing one string message, final after construction and publicly readable.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetRiderHistoryQueryRespDone {
        public final String message;

        public ApiGetRiderHistoryQueryRespDone(String message) {
            this.message = message;
        }
    }
