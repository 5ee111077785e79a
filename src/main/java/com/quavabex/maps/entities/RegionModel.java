/*
 * Serializable Gson mapping of one region with English and Arabic names; Lombok @Data supplies the
 * accessors.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Regions
 */
@Data
public class RegionModel implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_ar")
    private String nameAr;

    /**
     * Order arrives as a string, so comparing it directly is textual: "10" sorts before "9".
     */
    @SerializedName("order")
    private String order;

    /**
     * The JSON key "logo_path" fills the field named image.
     */
    @SerializedName("logo_path")
    private String image;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;
}
