package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Temporary S3 session credentials for one chart, and the bucket that holds its images.
 */
@Data
public class CredentialsModel implements Serializable {

    @SerializedName("access_key_id")
    private String accessKeyId;

    @SerializedName("secret_access_key")
    private String secretAccessKey;

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("bucket")
    private String bucket;
}
