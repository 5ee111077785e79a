/*
 * Declares an empty final class with no fields or methods.
 */
package com.quavabex.maps.ui.activities;

public final class AboutActivity$$ExternalSyntheticApiModelOutline0 {
}
