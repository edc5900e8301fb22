/*
 * Event object that carries one final message string, shaped like the log events.
 */
package com.dorterel.otto.eventbus;

public class ScreenShotEvent {
    public final String message;

    public ScreenShotEvent(String message) {
        this.message = message;
    }
}
