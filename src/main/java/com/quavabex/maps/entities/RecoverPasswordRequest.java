/*
 * Gson body that pairs a reset token, sent as "reset_password_token", with the new password.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

public class RecoverPasswordRequest {
@SerializedName("reset_password_token")
    private String token;

@SerializedName("password")
    private String password;
}
