/*
 * Gson-mapped chart type linked to a country, with bilingual names, logo and cover paths, code,
 * premium flag, order and timestamps.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChartTypesModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("country_id")
    private String countryId;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_ar")
    private String nameAr;

    /**
     * The JSON key logo_path is stored in a field named image.
     */
    @SerializedName("logo_path")
    private String image;

    @SerializedName("cover_path")
    private String coverPath;

    @SerializedName("code")
    private String code;

    /**
     * is_premium is read as a boolean.
     */
    @SerializedName("is_premium")
    private boolean premium;

    @SerializedName("order")
    private String order;

    /**
     * Timestamps stay as raw strings and are not parsed.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

}
