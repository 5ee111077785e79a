package com.quavabex.maps.requestresponse;

/**
 * The getgpsimage reply. response holds the image id for the country that was sent.
 */
public class GPSImageRequestResponse
{
    boolean status;
    String response;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
