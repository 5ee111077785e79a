package com.quavabex.maps.requestresponse;

/**
 * Reply of expirydate: the JSON keys are status and response, the device's subscription end as the
 * server writes it (or its message when status is false).
 */
public class ExpiryDateRequestResponse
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
