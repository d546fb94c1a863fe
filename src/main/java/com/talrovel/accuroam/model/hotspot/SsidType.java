package com.talrovel.accuroam.model.hotspot;

import android.content.Context;

import com.talrovel.accuroam.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public enum SsidType {
	
	ROAMING_OPEN("Roaming"),
	HOME_OPEN("Home");

	String label;
	
	SsidType (String label) {
		this.label = label;
	}
	
	// Matches the first letter of the label, falling back to the constant name
	public static SsidType fromCode(String token) {
			
		SsidType[] types = values();
		
		for (SsidType type : types) {		
			if (type.label.substring(0,1).equals(token))
				return type;			
		}
		
		// "R" gives ROAMING_OPEN and "H" gives HOME_OPEN. Otherwise the full constant name is
		// required.
		return valueOf(token);	
	}
	
	public final String getLabel() { return label; }
	
	public final boolean isRoaming() { return equals(ROAMING_OPEN); }

	/**
	 * Roaming types are never in the defaults.
	 */
	public static SsidType[] getDefaults() {
		return new SsidType[] {HOME_OPEN};
	}
	
	/**
	 * A type is listed only when open is true. ROAMING_OPEN also needs the
	 * allowRoaming preference.
	 */
	public static SsidType[] getAvailable(Context context, boolean open) {
		
		// The zero-length array only fixes the element type; toArray allocates the right size.
		SsidType[] roamingTokens = new SsidType[0]; 
		List<SsidType> tokensList = new ArrayList<SsidType>();
		
		for(SsidType type : SsidType.values()) {
			
			boolean filter = true;	

			filter = filter && (type.equals(ROAMING_OPEN) ? AppPreferences.getBoolean(context, "allowRoaming"): true);
			filter = filter && open;
			
			if(filter)
				tokensList.add(type);
		}
		
		return tokensList.toArray(roamingTokens);
	}
}
