/*
 * Event type with a single public final string field named message.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetFeedbackLockResponseDone {
        public final String message;

        public ApiGetFeedbackLockResponseDone(String message) {
            this.message = message;
        }
    }
