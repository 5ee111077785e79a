package com.quavabex.maps.requestresponse;

/**
 * Reply of applyrefcode and applypurchasedtoken: the JSON keys are status and response, the
 * server's text.
 */
public class ApplyRefCodeRequestResponse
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
