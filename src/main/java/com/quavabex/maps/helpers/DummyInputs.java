/*
 * Factories for fixed UserResponse test values. Each of the five sets the same email, password and
 * id 22 and leaves every other field null, so callers get identical users whichever method they
 * pick.
 */
package com.quavabex.maps.helpers;

import com.quavabex.maps.entities.UserResponse;

public class DummyInputs {

    public static UserResponse getUserDummyInfoNotSubscribed() {
        // A new instance is made per call, so a caller may change the result without affecting
        // later calls.
        UserResponse user = new UserResponse();
        user.setEmail("test.user@example.com");
        user.setPassword("1234567");
        user.setId(22);
        return user;

    }
    /**
     * No purchase or expire date is set here, so the subscription fields read as null.
     */
    public static UserResponse getUserDummyInfoSubscribedAndroid(){
        UserResponse user = new UserResponse();
        user.setEmail("test.user@example.com");
        user.setPassword("1234567");
        user.setId(22);

        return user;
    }
    public static UserResponse getUserDummyInfoExpiredAndroid(){
        UserResponse user = new UserResponse();
        user.setEmail("test.user@example.com");
        user.setPassword("1234567");
        user.setId(22);

        return user;
    }
    public static UserResponse getUserDummyInfoSubscribedIOS(){
        UserResponse user = new UserResponse();
        user.setEmail("test.user@example.com");
        user.setPassword("1234567");
        user.setId(22);
        return user;
    }
    public static UserResponse getUserDummyInfoSubscribedIOSAndroid(){
        UserResponse user = new UserResponse();
        user.setEmail("test.user@example.com");
        user.setPassword("1234567");
        user.setId(22);
        return user;
    }
}
