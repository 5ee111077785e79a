/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quavabex.maps.ui.adapters;

public class FaqAdapter {
}
