package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * The launch message of information/launch. Only type 1 is shown, in LaunchDialog.
 */
@Data
public class LaunchModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private int type;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;
}
