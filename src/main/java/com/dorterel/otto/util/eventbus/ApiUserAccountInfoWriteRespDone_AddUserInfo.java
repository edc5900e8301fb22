/*
 * Immutable wrapper around one String message, which the constructor stores in a public final
 * field.
 */
package com.dorterel.otto.util.eventbus;

public class ApiUserAccountInfoWriteRespDone_AddUserInfo
    {
        public final String message;

        public ApiUserAccountInfoWriteRespDone_AddUserInfo(String message)
        {
            this.message = message;
        }
    }
