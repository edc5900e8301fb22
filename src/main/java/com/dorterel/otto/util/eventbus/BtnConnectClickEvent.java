/*
 * Carries one String message, readable through a public final field.
 */
package com.dorterel.otto.util.eventbus;

public class BtnConnectClickEvent
    {
        public final String message;

        public BtnConnectClickEvent(String message)
        {
            this.message = message;
        }
    }
