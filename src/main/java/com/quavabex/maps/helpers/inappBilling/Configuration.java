/*
 * Holds the billing product identifier as one public string constant.
 */
package com.quavabex.maps.helpers.inappBilling;

public class Configuration {

    public static final String PRODUCT_ID = "annualsubproduct";

}
