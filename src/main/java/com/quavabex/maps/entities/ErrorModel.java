package com.quavabex.maps.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

/**
 * The "errors" object of an account answer: the messages per field, as registerUserWs reads them.
 */
@Data
public class ErrorModel implements Serializable {
    @SerializedName("email")
    private ArrayList<String> email;
    @SerializedName("password")
    private ArrayList<String> password;
}
