package com.talrovel.accuroam.model.hotspot;

/**
 * Only ADD, MODIFY and DELETE are ever read from whitelist rows; DUMMY is the default on a new
 * Hotspot.
 */
public enum HotspotAction {

	ADD("Add"),
	MODIFY("Modify"), 
	DELETE("Delete"),
	DUMMY("Dummy action");
	
	String label;
	
	HotspotAction(String label) {
		this.label = label;
	}

	// Matches the first letter of the label, falling back to the constant name
	public static HotspotAction fromCode(String token) {
			
		HotspotAction[] actions = values();
		
		for (HotspotAction action : actions) {
			
			if (action.label.substring(0,1).equals(token))
				return action;
			
		}
		
		// "D" returns DELETE because DELETE precedes DUMMY. Anything unmatched goes to valueOf,
		// which throws IllegalArgumentException, or NullPointerException for null.
		return valueOf(token);	
	}
}
