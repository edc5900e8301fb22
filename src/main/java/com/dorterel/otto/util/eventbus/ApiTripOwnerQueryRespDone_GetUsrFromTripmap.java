/*
 * Carries a single String message, set at construction and never reassigned.
 */
package com.dorterel.otto.util.eventbus;

public class ApiTripOwnerQueryRespDone_GetUsrFromTripmap

{
    public final String message;

    public ApiTripOwnerQueryRespDone_GetUsrFromTripmap(String message)
    {
        this.message = message;
    }
}
