package com.quavabex.maps.requestresponse;

/**
 * Reply of sendtoken: the JSON keys are status and response, the server's text that is shown to the
 * user.
 */
public class SendTokenRequestResponse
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
