/*
 * One-field event: the constructor assigns its string message, which never changes.
 */
package com.dorterel.otto.util.eventbus;

public class ApiPhotoURLQueryRespDone_GetCarPhoto {
        public final String message;

        public ApiPhotoURLQueryRespDone_GetCarPhoto(String message) {
            this.message = message;
        }
    }
