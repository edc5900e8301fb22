/*
 * Holds one public string message that is not final, so it can be reassigned.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetmessageUnviewedCountResponseDone {
        public String message;

        public ApiGetmessageUnviewedCountResponseDone(String message) {
            this.message = message;
        }


    }
