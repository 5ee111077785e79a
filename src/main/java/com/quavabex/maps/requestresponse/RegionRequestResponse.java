package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * Reply of getregion and gettrialregion: the JSON keys are status and response, a list of regions
 * with id, name and image.
 */
public class RegionRequestResponse
{
    boolean status;
    ArrayList<RegionList> response;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<RegionList> getResponse() {
        return response;
    }

    public static class RegionList
    {
        String id;
        String name;
        String image;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
