/*
 * Holds a URL prefix that ends in a query mark, so parameters can follow it.
 */
package com.quavabex.maps;

public class Constant {
    public static final String CHECKDEVICE = "http://service.example/maps/ws/checkdevice?";
}
