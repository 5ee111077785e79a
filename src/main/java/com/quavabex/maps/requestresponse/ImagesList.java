/*
 * Declares an empty class with no fields or methods.
 */
package com.quavabex.maps.requestresponse;

public class ImagesList
{
}
