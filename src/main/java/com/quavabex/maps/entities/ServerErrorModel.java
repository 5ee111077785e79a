/*
 * Gson mapping of an error body with "status" and "error" strings; Lombok @Data generates the
 * accessors.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ServerErrorModel {
    @SerializedName("status")
    private String status;

    @SerializedName("error")
    private String error;
}
