package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * The answer of enforce/action/{version}. action is "force_update" when this version must be
 * updated before use, "update" when a newer one exists, "none" otherwise.
 */
@Data
public class EnforceUpdateModel implements Serializable {

    @SerializedName("action")
    private String action;

    /**
     * The text to show with a required update.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("latest_version")
    private String latestVersion;

    @SerializedName("store_url")
    private String storeUrl;

    public boolean isUpdateRequired() {
        return "force_update".equals(action);
    }
}
