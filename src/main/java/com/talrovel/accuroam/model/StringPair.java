/*
 * Name and value strings as a row-identifiable model; both are set once in the constructor and
 * read through getters.
 */
package com.talrovel.accuroam.model;

public final class StringPair extends IdentifiedModel {
    private String name;
    private String value;

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
