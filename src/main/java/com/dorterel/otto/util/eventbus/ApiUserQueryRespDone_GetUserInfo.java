/*
 * Holds one String message in a public final field set by its constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiUserQueryRespDone_GetUserInfo
    {
        public final String message;
        public ApiUserQueryRespDone_GetUserInfo(String message)
        {
            this.message = message;
        }
    }
