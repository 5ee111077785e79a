/*
 * Gson body carrying email and password credentials; Lombok @Data generates getters, setters,
 * equals, hashCode and toString.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
}
