package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * Reply of getlocation and gettriallocation: the JSON keys are status and response, a list of
 * locations with id, name and image.
 */
public class LocationRequestResponse
{
    boolean status;
    ArrayList<LocationList> response;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<LocationList> getResponse() {
        return response;
    }

    public static class LocationList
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
