package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * The getimages reply: the pictures of one image id for the requested hours, oldest first. image
 * is a plain address.
 */
public class ImagesRequestResponse
{
    boolean status;
    ArrayList<ImagesData> response;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<ImagesData> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<ImagesData> response) {
        this.response = response;
    }

    public class ImagesData
    {
        String image;

        public String getImage() {
            return image;
        }
    }
}
