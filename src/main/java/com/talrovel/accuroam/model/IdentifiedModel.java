/*
 * Serializable base carrying a nullable row id, assigned through setRowId.
 */
package com.talrovel.accuroam.model;

import java.io.Serializable;

public abstract class IdentifiedModel implements Serializable {
    protected Long rowId;

    public final void setRowId(Long value) {
        rowId = value;
    }
}
