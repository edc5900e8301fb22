/*
 * Event carrying one final string message given at construction time.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGoNowDropDownResponseDone {
        public final String message;

        public ApiGoNowDropDownResponseDone(String message) {
            this.message = message;
        }
    }
