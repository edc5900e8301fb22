/*
 * Cannot be instantiated or subclassed: it is final and its only constructor is private.
 */
package com.dorterel.otto.util.eventbus;

public final class Bus
{
    private Bus()
    {
    }
}
