package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * Reply of getimagetype and gettrialimagetype: the JSON keys are status and response, a list of
 * image types with id, name, image and nonpremium ("0" marks a premium-only type).
 */
public class ImageTypeRequestResponse
{
    boolean status;
    ArrayList<ImageTypeList> response;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<ImageTypeList> getResponse() {
        return response;
    }

    public static class ImageTypeList
    {
        String id;
        String name;
        String image;
        String nonpremium;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getNonpremium() {
            return nonpremium;
        }
    }
}
