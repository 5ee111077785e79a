package com.quavabex.maps.helpers;

import android.util.Patterns;

public class FormValidationHelper {

    /**
     * The one e-mail rule of the app (the older Utils.isValidEmail uses it too).
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
