package com.quavabex.maps.entities;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A column name and a value, used by the repositories both as a row condition (column = value)
 * and as a column to set.
 */
@Data
@AllArgsConstructor
public class WhereModel {
    private String key;
    private String value;
}
