/*
 * Gson-mapped chart entry with bilingual names, order, code, logo path and its list of sequenced
 * images.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class ChartImagesModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name_en")
    private String name_en;

    @SerializedName("name_ar")
    private String name_ar;

    @SerializedName("order")
    private String order;

    @SerializedName("code")
    private String code;

    @SerializedName("logo_path")
    private String logo_path;

    /**
     * The JSON key sequenced_images fills this list of SequenceModel objects.
     */
    @SerializedName("sequenced_images")
    private ArrayList<SequenceModel> sequencedImages;


}
