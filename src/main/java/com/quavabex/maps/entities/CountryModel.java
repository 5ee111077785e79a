/*
 * Gson-mapped country entity linked to a region, with bilingual names, order, logo path and
 * timestamps kept as strings.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class CountryModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("region_id")
    private String regionId;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_ar")
    private String nameAr;

    @SerializedName("order")
    private String order;

    /**
     * The JSON logo_path value lands in the image field.
     */
    @SerializedName("logo_path")
    private String image;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

}
