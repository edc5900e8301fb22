/*
 * Carries a single message string; the constructor is its only other member.
 */
package com.dorterel.otto.util.eventbus;

public class ApiGetSettingsQueryResponseDone {
        public final String message;

        public ApiGetSettingsQueryResponseDone(String message) {
            this.message = message;
        }
    }
