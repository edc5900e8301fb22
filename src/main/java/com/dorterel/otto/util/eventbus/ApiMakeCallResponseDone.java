/*
 * Holds one final message string, set once by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiMakeCallResponseDone {
        public final String message;

        public ApiMakeCallResponseDone(String message) {
            this.message = message;
        }
    }
