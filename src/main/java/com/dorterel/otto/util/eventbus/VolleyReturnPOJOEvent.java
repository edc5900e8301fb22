/*
 * Holds one untyped Object reference, fixed at construction; users cast it.
 */
package com.dorterel.otto.util.eventbus;

public class VolleyReturnPOJOEvent
{
    public final Object pojo;

    public VolleyReturnPOJOEvent(Object pojo)
    {
        this.pojo = pojo;
    }
}
