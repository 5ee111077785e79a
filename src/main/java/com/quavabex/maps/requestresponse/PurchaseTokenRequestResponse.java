package com.quavabex.maps.requestresponse;

/**
 * Reply of purchasedtoken: the JSON keys are status and response, the server's text.
 */
public class PurchaseTokenRequestResponse
{
    boolean status;
    String response;

    public boolean isStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }
}
