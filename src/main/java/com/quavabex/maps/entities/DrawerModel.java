package com.quavabex.maps.entities;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A drawer row: its name and the drawable resource of its icon.
 */
@Data
@AllArgsConstructor
public class DrawerModel {
    private String name;
    private int resId;
}
