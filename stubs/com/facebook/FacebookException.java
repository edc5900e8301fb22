// Stand-in for the Facebook SDK's FacebookException (a sign-in service, not rebuilt); the
// stand-in never fails, so nothing throws it.
package com.facebook;

@SuppressWarnings("serial")
public class FacebookException extends RuntimeException {
}
