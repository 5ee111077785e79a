package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;

/**
 * A dashboard card: a chart of a country, as the covers endpoints send it and as it is stored in
 * the dashboard table. The JSON key id is the chart's id; _id is the local row id.
 */
@Data
@DatabaseTable(tableName = "dashboard")
public class DashboardModel implements Serializable {

    /**
     * ORMLite generates this id when it is 0.
     */
    @DatabaseField(columnName = "_id", allowGeneratedIdInsert = true, generatedId = true)
    private int _Id;

    @SerializedName("id")
    @DatabaseField(columnName = "chart_id")
    private String chartId;

    @SerializedName("region_id")
    @DatabaseField(columnName = "region_id")
    private String regionId;

    @SerializedName("country_id")
    @DatabaseField(columnName = "country_id")
    private String countryId;

    @SerializedName("code")
    @DatabaseField(columnName = "code")
    private String code;

    @SerializedName("name_ar")
    @DatabaseField(columnName = "name_ar")
    private String nameAr;

    @SerializedName("name_en")
    @DatabaseField(columnName = "name_en")
    private String nameEn;

    /**
     * The card title that the dashboard and the player show.
     */
    @SerializedName("dashboard_name_ar")
    @DatabaseField(columnName = "dashboard_name_ar")
    private String dashboardNameAr;

    @SerializedName("cover_path")
    @DatabaseField(columnName = "cover_path")
    private String coverPath;

    /**
     * Kept as the text "true" or "false"; a JSON boolean is read into it as that text.
     */
    @SerializedName("is_premium")
    @DatabaseField(columnName = "is_premium")
    private String isPremium;

    @SerializedName("order")
    @DatabaseField(columnName = "chart_order")
    private String order;

    /**
     * The card's place on the dashboard, ascending.
     */
    @SerializedName("item_index")
    @DatabaseField(columnName = "item_index")
    private int itemIndex;

    @SerializedName("country_name")
    @DatabaseField(columnName = "country_name")
    private String countryName;

    /**
     * Sent with the covers only; not stored (its Arabic name goes to countryName).
     */
    @SerializedName("country")
    private CountryModel country;
}
