/*
 * Holds the getnotification reply: Gson fills the four fields by matching JSON keys to the exact
 * field names, and the accessors only read or replace them.
 */
package com.quavabex.maps.requestresponse;

public class GetNotificationRequestResponse
{
    String imagetype;
    String location;
    /**
     * Stays false when the reply omits this key, because Gson sets only the fields present in the
     * JSON.
     */
    boolean status;
    String imageid_new;

    public String getImageid_new() {
        return imageid_new;
    }

    public void setImageid_new(String imageid_new) {
        this.imageid_new = imageid_new;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getImagetype() {
        return imagetype;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
