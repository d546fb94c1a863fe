/*
 * A Pair whose equals accepts null components: two NullSafePair instances are equal when their
 * firsts are both null or equal and their seconds are both null or equal.
 */
package com.talrovel.accuroam.util;

import android.util.Pair;

public final class NullSafePair<F, S> extends Pair<F, S> {
    public NullSafePair(F first, S second) {
		super(first, second);
	}

	@Override
	public final boolean equals(Object other) {
        boolean ret = true;
        if (!(other == this)) {
        	if (!(other instanceof NullSafePair))
        	{
        		ret = false;
        	}
        	else
        	{        	
	        	NullSafePair obj = null;
	        	try
	        	{
	        		obj = (NullSafePair)other;
	        	}
	        	catch (ClassCastException cce)
	        	{
	        		return false;
	        	}
	        	  	
	        	// A null in either slot on one side only settles inequality before any equals
	        	// call, so later branches only call equals on a component whose counterpart is
	        	// also non-null. For example, (null, "a") equals (null, "a"), while (null, "a")
	        	// and ("b", "a") fail right here.
	        	if ((first == null && obj.first != null) || (first != null && obj.first == null)) {
	                ret = false;
	            } else if ((second == null && obj.second != null) || (second != null && obj.second == null)) {
	                ret = false;
	            } else if ((first == null && second == null) || 
	            		(first == null && second.equals(obj.second)) ||
	            		(second == null && first.equals(obj.first)) ||
	            		(first != null && second != null && first.equals(obj.first) && second.equals(obj.second))){
	                ret = true;
	            } else {
	                ret = false;
	            }
        	}         
        } else {
            ret = true;
        }
        return ret;
    }
}
