/*
 * Immutable holder for one String message, assigned once by the constructor.
 */
package com.dorterel.otto.util.eventbus;

public class ApiTermsOfServiceQueryResponseDone
{
    public final String message;

    public ApiTermsOfServiceQueryResponseDone(String message)
    {
        this.message = message;
    }
}
