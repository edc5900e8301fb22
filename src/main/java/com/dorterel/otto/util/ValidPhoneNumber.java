package com.dorterel.otto.util;

import com.dorterel.otto.zmainapp.VolleyApplication;

import java.util.regex.Pattern;

/**
 * Checks that a text is a ten-digit North American phone number, optionally with a leading 1 or
 * +1, brackets round the area code and spaces, dots or dashes between the groups. A number it
 * accepts is kept as the phone preference, which its callers put back in the field they checked.
 */
public class ValidPhoneNumber {

    private final Pattern phonePattern =
            Pattern.compile("^(\\+?1[ .-]?)?(\\(\\d{3}\\)|\\d{3})[ .-]?\\d{3}[ .-]?\\d{4}$");

    public boolean isPhoneNumber(String phone) {
        boolean valid = phonePattern.matcher(phone.trim()).matches();
        if (valid) {
            PrefUtils.setPrefPhone(VolleyApplication.getMyContext(), phone.trim());
        }
        return valid;
    }
}
