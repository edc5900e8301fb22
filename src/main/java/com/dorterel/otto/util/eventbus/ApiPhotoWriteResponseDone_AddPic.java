/*
 * Holds one message string, fixed once the object is constructed.
 */
package com.dorterel.otto.util.eventbus;

public class ApiPhotoWriteResponseDone_AddPic {
        public final String message;

        public ApiPhotoWriteResponseDone_AddPic(String message) {
            this.message = message;
        }
    }
