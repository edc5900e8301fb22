/*
 * Carries one String message in a final field set on creation.
 */
package com.dorterel.otto.util.eventbus;

public class SMSListReloaded
    {
        public final String message;

        public SMSListReloaded(String message)
        {
            this.message = message;
        }
    }
