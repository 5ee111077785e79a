package com.quavabex.maps.business;

/**
 * The app's Application in tests (Robolectric uses a class named Test + the manifest's application
 * name in its place). On a device Retrofit posts call-back methods to the main looper; it detects a
 * device by java.vm.name "Dalvik", which the test JVM lacks, so Retrofit's platform is chosen once
 * here, before any app code runs, as on a device.
 */
public class TestMapsApplication extends MapsApplication {
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestMapsApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
