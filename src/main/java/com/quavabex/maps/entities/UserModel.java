/*
 * The same class is read by Gson through @SerializedName and stored by ORMLite through
 * @DatabaseField, so a user parsed from JSON can go straight into the "user" table. Some JSON keys
 * differ from the column names: "usetype" becomes user_type and "referralcode" becomes
 * referral_code.
 */
package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class UserModel {
    @SerializedName("referralcode")
    @DatabaseField(columnName = "referral_code")
    private String referralCode;
    @SerializedName("response")
    @DatabaseField(columnName = "response")
    private String response;
    @SerializedName("status")
    @DatabaseField(columnName = "status")
    private boolean status;
    @SerializedName("usetype")
    @DatabaseField(columnName = "user_type")
    private int userType;


    @DatabaseField(columnName = "_id", allowGeneratedIdInsert = true, generatedId = true)
    private int _id;


    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
