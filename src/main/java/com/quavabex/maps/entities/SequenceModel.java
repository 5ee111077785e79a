/*
 * Gson mapping of one sequence image, keyed by "key" with its remote URL.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Json returned from server
 */
@Data
public class SequenceModel {
    private int imgIndex;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("key")
    private String key;

    private String localImagePath;
}
