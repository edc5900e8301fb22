/*
 * Holds one string message, set in the constructor and never reassigned.
 */
package com.dorterel.otto.util.eventbus;

public class ApiCarQueryResponseDone_GetCar {
        public final String message;

        public ApiCarQueryResponseDone_GetCar(String message) {
            this.message = message;
        }
    }
