/*
 * Carries the dashboard reply: a status flag and a list of tiles. Each tile holds an image id, its
 * encrypted image text, the image type, a location and a date. Fields are filled by matching their
 * names to the JSON keys, so renaming a field stops it from being filled.
 */
package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * The dashboard reply: one DashboardData per requested image id. image is AES-encrypted Base64
 * text (navdrawer.AES256Cipher decodes it).
 */
public class DashboardRequestResponse
{
    boolean status;
    ArrayList<DashboardData> response;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<DashboardData> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<DashboardData> response) {
        this.response = response;
    }

    /**
     * One dashboard tile. An empty image marks a free slot.
     */
    public class DashboardData
    {
        int imageid;
        /**
         * This stays Base64 cipher text until it is decoded. An empty string is the free-slot
         * case, so test for it before decoding.
         */
        String image;
        String imagetype;
        String location;
        String date;

        public DashboardData(int imageid, String image, String imagetype, String location, String date) {
            this.imageid = imageid;
            this.image = image;
            this.imagetype = imagetype;
            this.location = location;
            this.date = date;
        }

        public int getImageid() {
            return imageid;
        }

        public void setImageid(int imageid) {
            this.imageid = imageid;
        }

        public String getImage() {
            return image;
        }

        public String getImagetype() {
            return imagetype;
        }

        public String getLocation() {
            return location;
        }
    }
}
