/*
 * Gson mapping of a reply carrying only an "error" string, which is null when the key is absent.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ResetPasswordResponse {
    @SerializedName("error")
    private String error;
}
