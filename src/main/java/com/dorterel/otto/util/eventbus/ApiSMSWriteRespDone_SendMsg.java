/*
 * Event object with one immutable message string set by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiSMSWriteRespDone_SendMsg {
        public final String message;

        public ApiSMSWriteRespDone_SendMsg(String message) {
            this.message = message;
        }
    }
