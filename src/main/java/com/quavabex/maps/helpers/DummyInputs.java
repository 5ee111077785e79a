package com.quavabex.maps.helpers;

import com.quavabex.maps.entities.UserResponse;

/**
 * Fixed UserResponse values for trying account states without a server. Only email, password and
 * id are set, so the date, access-level and error fields stay null.
 */
public class DummyInputs {

    /**
     * Each call returns a new instance, so a caller can change it without affecting later calls.
     */
    public static UserResponse getUserDummyInfoNotSubscribed() {
        UserResponse googleLogin = new UserResponse();
        googleLogin.setEmail("test.user@example.com");
        googleLogin.setPassword("1234567");
        googleLogin.setId(22);
        return googleLogin;

    }
    public static UserResponse getUserDummyInfoSubscribedAndroid(){
        UserResponse googleLogin = new UserResponse();
        googleLogin.setEmail("test.user@example.com");
        googleLogin.setPassword("1234567");
        googleLogin.setId(22);

        return googleLogin;
    }
    public static UserResponse getUserDummyInfoExpiredAndroid(){
        UserResponse googleLogin = new UserResponse();
        googleLogin.setEmail("test.user@example.com");
        googleLogin.setPassword("1234567");
        googleLogin.setId(22);

        return googleLogin;
    }
    public static UserResponse getUserDummyInfoSubscribedIOS(){
        UserResponse googleLogin = new UserResponse();
        googleLogin.setEmail("test.user@example.com");
        googleLogin.setPassword("1234567");
        googleLogin.setId(22);
        return googleLogin;
    }
    public static UserResponse getUserDummyInfoSubscribedIOSAndroid(){
        UserResponse googleLogin = new UserResponse();
        googleLogin.setEmail("test.user@example.com");
        googleLogin.setPassword("1234567");
        googleLogin.setId(22);
        return googleLogin;
    }
}
