/*
 * Holds one whitelist hotspot entry: identity, SSIDs, venue details, coordinates, a ban expiry and
 * the action to apply to it. Most members are getters and setters, with a few derived views
 * layered on top. Phone and fax numbers are stored as arrays but read and written as
 * comma-separated strings through join and String.split. Coordinates are exposed as a GeoLocation
 * only when both are real numbers. Equality and hashing rest on the inherited rowId, and matches
 * also compares uniqueId.
 */
package com.talrovel.accuroam.model.hotspot;

import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.IdentifiedModel;

import java.util.Date;

public final class Hotspot extends IdentifiedModel {

	private String uniqueId 		= null;
	private String ssid 			= null;
	private String testUrl 			= null;
	private SsidType type;
	private long priority			= 0;
	private String businessName 	= null;
	private String alternateSsid	= null;
	private String webSite 			= null;
	private String address 			= null;
	private String region			= null;
	private String venueType		= null;
	private String[] phoneNumbers	= null;
	private String[] faxNumbers	 	= null;
	/**
	 * NaN marks an unset coordinate, and getCoordinates treats NaN and null alike as absent.
	 */
	private Double latitude			= Double.NaN;
	private Double longitude		= Double.NaN;
	private Date bannedTill			= null;
	private Boolean eapSim			= null;
	private String location			= null;
	private String description		= null;
	/**
	 * The whitelist parser replaces this default with a parsed action and rejects DUMMY, so a
	 * parsed spot carries ADD, MODIFY or DELETE.
	 */
	private HotspotAction action   = HotspotAction.DUMMY;
	
	/**
	 * Returns null for a null array and an empty string for an empty one. For {"a","b"} with ","
	 * it builds "a,b", adding the delimiter only between items.
	 */
	private static String join(String[] items, String delim) {
		
	    if(items == null)
	    	return null;
		
		StringBuilder sb=new StringBuilder();
	    for(int i=0;i<items.length;i++) {
	        
	    	sb.append(items[i]);
	        
	        if(i < items.length - 1)
	            sb.append(delim);
	    }
	    
	    return sb.toString();
	}
			
	/**
	 * Spots that are equal share a rowId and so share a hash. Without a rowId the method falls
	 * back to the inherited hash.
	 */
	@Override
	public final int hashCode() {
		
		if (rowId == null) 
			return super.hashCode();
				
		return rowId.hashCode();
	}
	
	@Override
	public final boolean equals(Object otherSpot) {
		
		if (otherSpot == null || rowId == null)
			return false;
		
		// Two spots are equal when both rowId and ssid match; uniqueId is compared only in
		// matches.
		return rowId.equals(((Hotspot) otherSpot).rowId) &&
		       ssid.equals(((Hotspot) otherSpot).ssid);
	}
	
	public final boolean matches(Object otherSpot) {
		
		if (otherSpot == null || rowId == null)
			return false;
		
		return rowId.equals(((Hotspot) otherSpot).rowId) &&
		       ssid.equals(((Hotspot) otherSpot).ssid)   &&
		       uniqueId.equals(((Hotspot) otherSpot).uniqueId); 
	}
				
	public final String getUniqueId() { return uniqueId; }
	public final void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId; }

	public final String getSsid() { return ssid; }
	public final void setSsid(String ssid) {
		this.ssid = ssid; }

	public final String getTestUrl() { return testUrl; }
	public final void setTestUrl(String testUrl) {
		this.testUrl = testUrl; }

	public final SsidType getType() { return type; }
	public final void setType(SsidType type) {
		this.type = type; }

	public final long getPriority() { return priority; }
	public final void setPriority(long priority) {
		this.priority = priority; }

	public final String getBusinessName() { return businessName; }
	public final void setBusinessName(String businessName) {
		this.businessName = businessName; }

	public final String getAlternateSsid() { return alternateSsid; }
	public final void setAlternateSsid(String alternateSsid) {
		this.alternateSsid = alternateSsid; }

	public final String getWebSite() { return webSite; }
	public final void setWebSite(String website) {
		this.webSite = website; }

	public final String getAddress() { return address; }
	public final void setAddress(String address) {
		this.address = address; }

	public final String getRegion() { return region; }
	public final void setRegion(String region) {
		this.region = region; }

	public final String getVenueType() { return venueType; }
	public final void setVenueType(String venueType) {
		this.venueType = venueType; }
	
	/**
	 * The comma-separated form is rebuilt from the stored array on each call.
	 */
	public final String getPhoneNumbers() { return join(phoneNumbers, ","); }
	public final void setPhoneNumbers(String phoneNumbers) {
		
		if(phoneNumbers != null)
			this.phoneNumbers = phoneNumbers.split(",");
		else
			this.phoneNumbers = null;
	}

	public final String getFaxNumbers() { return join(faxNumbers, ","); }
	public final void setFaxNumbers(String faxNumbers) {
		
		if(faxNumbers != null)
			this.faxNumbers = faxNumbers.split(",");
		else
			this.faxNumbers = null;
	}

	public final GeoLocation getCoordinates() {	
		return (latitude == null || 
			    longitude == null || 
		        latitude.equals(Double.NaN) || 
		        longitude.equals(Double.NaN)) ? null : 
		        	new GeoLocation(latitude, longitude, 0, 0); }
	
	public final Double getLatitude() { return latitude; }
	public final void setLatitude(Double latitude) {
		this.latitude = latitude; }
	
	public final Double getLongitude() { return longitude; }
	public final void setLongitude(Double longitude) {
		this.longitude = longitude; }
	
	public final Date getBannedTill() { return bannedTill; }
	public final void setBannedTill(Date bannedTill) {
		this.bannedTill = bannedTill; }
	
	public final Boolean getEapSim() { return eapSim; }
	public final void setEapSim(Boolean eapSim) {
		this.eapSim = eapSim; }

	public final String getLocation() { return location; }
	public final void setLocation(String location) {
		this.location = location; }
	
	public final String getDescription() { return description; }
	public final void setDescription(String description) {
		this.description = description; }
	
	public final HotspotAction getAction() { return action; }
	public final void setAction(HotspotAction action) {
		this.action = action; }
	
	public final String getEffectiveSsid() {
		// When an alternate SSID is set, it takes precedence over ssid.
		return alternateSsid == null ? ssid : alternateSsid;
	}

	public final boolean isBanned() {
		// A null date means no ban. Otherwise the spot stays banned while bannedTill is now or
		// still in the future.
		return bannedTill != null && !bannedTill.before(new Date());
	}

	@Override
	public final String toString() {
		// Dereferences type, so type must be set before calling. Phone and fax numbers go through
		// the joined getters.
		return "HotSpot ["
				+ "uniqueId=" + uniqueId
				+ ", ssid=" + ssid
				+ ", testUrl=" + testUrl
				+ ", webSite=" + webSite
				+ ", type=" + type.getLabel()
				+ ", priority=" + priority 
				+ ", businessName" + businessName
				+ ", address=" + address 
				+ ", region= " + region
				+ ", venueType: " + venueType
				+ ", phone=" + getPhoneNumbers()
				+ ", fax=" + getFaxNumbers()
				+ ", latitude=" + latitude
				+ ", longitude=" + longitude
				+ ", bannedTill=" + bannedTill
				+"]";
	}
}
