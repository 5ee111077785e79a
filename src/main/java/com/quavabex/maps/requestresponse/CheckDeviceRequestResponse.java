package com.quavabex.maps.requestresponse;

import com.quavabex.maps.entities.UserModel;

/**
 * The checkdevice reply: referralcode, response, status and usetype, as UserModel maps them. The
 * getters here carry the names Splash_Activity calls.
 */
public class CheckDeviceRequestResponse extends UserModel
{
    public int getUsetype() {
        return getUserType();
    }

    public String getReferralcode() {
        return getReferralCode();
    }
}
