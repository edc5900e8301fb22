/*
 * Event object that carries a single final log message string.
 */
package com.dorterel.otto.eventbus;

public class FabricLogEvent
{
    public final String message;

    public FabricLogEvent(String message) {
        this.message = message;
    }
}
