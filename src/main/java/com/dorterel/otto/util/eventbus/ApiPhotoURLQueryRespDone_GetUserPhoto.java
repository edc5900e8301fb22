/*
 * Event holding one string message; the field is final and set only in the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiPhotoURLQueryRespDone_GetUserPhoto {
        public final String message;

        public ApiPhotoURLQueryRespDone_GetUserPhoto(String message) {
            this.message = message;
        }
    }
