/*
 * Mutable holder for an int that may be absent: null means no value, setValue boxes the int, and
 * clear makes it absent again.
 */
package com.talrovel.accuroam.util;

public final class OptionalInteger {
    private Integer value;

    public OptionalInteger() {
        this.value = null;
    }

    public final Integer getValue() {
        return value;
    }
    
    public final void setValue(int value)
    {
    	this.value = value;
    }
    
    public final void clear()
    {
    	value = null;
    }
    
    public final boolean hasValue() {
        return value != null;
    }
}
