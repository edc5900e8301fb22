/*
 * Carries one String message; the public field is final, so it never changes after construction.
 */
package com.dorterel.otto.util.eventbus;

public class ApiUserWriteResponseDone_AddUser
    {
        public final String message;

        public ApiUserWriteResponseDone_AddUser(String message)
        {
            this.message = message;
        }
    }
