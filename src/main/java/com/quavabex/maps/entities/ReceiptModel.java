/*
 * Gson mapping for a receipt whose "receipt" object holds an application version and an "in_app"
 * array of purchases, each with product id, token, date and transaction id as strings. Lombok
 * @Data generates the accessors for all three classes.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class ReceiptModel {
    @Data
    public static class Information {
        @SerializedName("in_app")
        private ArrayList<InAppModel> inAppModel;

        @SerializedName("application_version")
        private String applicationVersion;

    }

    @Data
    public static class InAppModel {
        @SerializedName("product_id")
        private String productId;

        @SerializedName("purchase_token")
        private String purchaseToken;

        @SerializedName("purchase_date")
        private String purchaseDate;

        @SerializedName("transaction_id")
        private String transactionId;
    }

    @SerializedName("receipt")
    private Information receipt;
}
