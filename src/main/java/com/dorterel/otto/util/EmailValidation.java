package com.dorterel.otto.util;

import android.util.Patterns;

/**
 * Checks that a text has the shape of an email address (name@domain.tld).
 */
public class EmailValidation {

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
