/*
 * Orders network list items so that priority 0 comes first, then items whose first network has
 * coordinates, then the newest latest timestamp; null items sort before non-null ones.
 */
package com.talrovel.accuroam.util;

import com.talrovel.accuroam.activities.ui.NetworkItem;
import com.talrovel.accuroam.model.hotspot.Hotspot;

import java.util.Comparator;

public final class NetworkOrderComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
        int ret = -1;
        
        NetworkItem o1 = (NetworkItem) lhs;
        NetworkItem o2 = (NetworkItem) rhs;
        if ((o1 != null) && (o2 != null))
        {
        	if (o1.getPriority() == 0)
        	{
        		ret = (o2.getPriority() == 0) ? 0 : -1;
        	}
        	else if (o2.getPriority() == 0)
	        {
	        	ret = 1;
	        }
	        else
	        {
	        	// Both priorities are nonzero here, and the first entry of each networks list is
	        	// cast to Hotspot, so an empty list or another element type throws.
	        	if ((((Hotspot) o1.getNetworks().get(0)).getCoordinates() != null) && 
	        			(((Hotspot) o2.getNetworks().get(0)).getCoordinates() == null))
	        	{
	        		ret = -1;
	        	}
	        	else if ((((Hotspot) o1.getNetworks().get(0)).getCoordinates() == null) && 
	        			(((Hotspot) o2.getNetworks().get(0)).getCoordinates() != null))
	        	{
	        		ret = 1;
	        	}
	        	else if (o1.getLatestTimestamp() > o2.getLatestTimestamp())
		        {
		        	ret = -1;
		        }
		        else if (o1.getLatestTimestamp() < o2.getLatestTimestamp())
		        {
		        	ret = 1;
		        }
		        else
		        {
		        	ret = 0;
		        }
	        }
        }
        else if (o1 != null)
        {
        	ret = 1;
        }
        else if (o2 != null)
        {
        	ret = -1;
        }
        else
        {
        	ret = 0;
        }
        
        
        return ret;
    }
}
