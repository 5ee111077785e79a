/*
 * Holds one user account as Gson maps it from JSON. Lombok's @Data generates the accessors,
 * equals, hashCode and toString. It is Serializable, so Java serialization can carry it, and
 * DummyInputs fills it through those setters.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserResponse implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("uid")
    private String userId;
    @SerializedName("email")
    private String email;
    private String password;
    @SerializedName("access_level")
    private String accessLevel;
    @SerializedName("ios_purchase_date")
    private String iosPurchaseDate;
    @SerializedName("ios_expire_date")
    private String iosExpireDate;
    @SerializedName("android_purchase_date")
    private String androidPurchaseDate;
    @SerializedName("android_expire_date")
    private String androidExpireDate;
    @SerializedName("charts_order")
    private String chartsOrder;
    @SerializedName("errors")
    private ErrorModel errors;
    @SerializedName("purchase_date")
    private String purchaseDate;
    @SerializedName("expire_date")
    private String expireDate;
}
