/*
 * Event object that carries one final message string, with the same shape as FabricLogEvent.
 */
package com.dorterel.otto.eventbus;

public class FabricLogStickyEvent {
    public final String message;

    public FabricLogStickyEvent(String message) {
        this.message = message;
    }
}
