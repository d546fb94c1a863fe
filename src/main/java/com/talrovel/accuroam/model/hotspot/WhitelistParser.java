/*
 * Turns a gzip-compressed CSV whitelist stream into Hotspot objects. The constructor decompresses
 * the stream, reads the metadata line at once and keeps the CSVReader, so the metadata getters are
 * valid right after construction. readHotspots then pulls the remaining lines in batches, each
 * call continuing where the previous one stopped. Each line is checked column by column through
 * the small parse helpers, which turn blank or unknown values into ResponseParseException. The
 * first bad line is logged and ends the batch with that exception.
 */
package com.talrovel.accuroam.model.hotspot;

import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.exception.ResponseParseException;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip-compressed CSV whitelist. The first line is metadata (previous revision, current
 * revision, default test URL, checksum), and each later line describes one hotspot action.
 */
public class WhitelistParser {

	private static final String LOG_TAG = AppPreferences.getTag(WhitelistParser.class);
	
	/**
	 * Shared cursor over the decompressed lines. Every readHotspots call advances it, so no line
	 * is read twice.
	 */
	private CSVReader csvReader;
	
	private int previousRevision;
	private int currentRevision;
	private String defaultTestUrl;
	private long checksum;
	
    public static final char QUOTE			= "\"".charAt(0);
    public static final char SEPARATOR		= ",".charAt(0);
     
    private static final String empty		= "";
 
	/**
	 * Column positions for ADD and MODIFY lines; a DELETE line uses only the first two.
	 */
	private static final int actionColumn			= 0;
	private static final int uniqueIdColumn 		= 1;
	private static final int ssidColumn				= 2;
	private static final int eapSimColumn			= 3;
	private static final int typeColumn 			= 4;
	private static final int locationColumn 		= 5;
	private static final int descriptionColumn		= 6;
	private static final int venueTypeColumn		= 7;
	private static final int businessNameColumn 	= 8;
	private static final int webSiteColumn 			= 9;
	private static final int addressColumn 			= 10; 
	private static final int phoneColumn 			= 11;
	private static final int faxColumn 				= 12;
	private static final int latitudeColumn 		= 13;
	private static final int longitudeColumn		= 14;
	private static final int testUrlColumn 			= 15;
	private static final int alternateSsidColumn 	= 16;
	private static final int priorityColumn 		= 17;
	/**
	 * An ADD or MODIFY line must have exactly this many tokens, one for each column from 0 to 17.
	 */
	private static final int addTokenCount 			= 18;
		
	/**
	 * A DELETE line must hold exactly the action and the unique id.
	 */
	private static final int minimumTokens			= 2;
			
	public WhitelistParser(final InputStream responseStream) throws ResponseParseException, IOException {

		// GZIPInputStream reads the gzip header here, so a stream that is not gzip fails with
		// IOException before any CSV is parsed.
		GZIPInputStream zipInputStream = new GZIPInputStream(responseStream);
		InputStreamReader streamReader = new InputStreamReader(zipInputStream);

		csvReader = new CSVReader(streamReader, SEPARATOR, QUOTE);

		// The first line holds the list's metadata
		String[] metaTokens = csvReader.readNext();
		
		// Any malformed metadata field becomes a ResponseParseException. For example, "3,7,x,1000"
		// gives previous revision 3, current revision 7, test URL "x" and checksum 1000.
		try {
			
			// A missing metadata line (null tokens) or fewer than four tokens also fails inside
			// this try. Tokens past the fourth are ignored.
			previousRevision = Integer.parseInt(metaTokens[0]);
			currentRevision  = Integer.parseInt(metaTokens[1]);
			defaultTestUrl   = metaTokens[2];
			checksum         = Long.parseLong(metaTokens[3]);
			
		} catch(Exception e) {
			throw new ResponseParseException(e.getMessage());
		}
	}
	
	/**
	 * The metadata line reads previous revision, current revision, default test URL, checksum.
	 */
	public final int getPreviousRevision() {
		return previousRevision;
	}

	public final int getCurrentRevision() {
		return currentRevision;
	}

	public final String getDefaultTestUrl() {
		return defaultTestUrl;
	}

	/** The number of hotspots the database holds once this update is applied. */
	public final long getChecksum() {
		return checksum;
	}

	private static SsidType parseSsidType(String token) throws ResponseParseException {
		
		// The type is mandatory, so a blank token throws before lookup. "H" maps to HOME_OPEN by
		// first letter and "ROAMING_OPEN" by constant name. Anything else, such as "X", ends in
		// ResponseParseException.
		token = parseOptional(token, true, typeColumn);
	
		try {
			return SsidType.fromCode(token);
		} catch(Exception e) {
			throw new ResponseParseException("Unknown value (" + token + ") for SSID type.");
		}
	}

	private static Double parseDouble(final String token, final int column) throws ResponseParseException {

		// With mandatory set to false this check never throws, and blanks become null below.
		// Nonblank text is trimmed before parsing, so " 12.5 " reads as 12.5.
		requireNonEmpty(token, false, column);
		return (token == null || token.trim().equals(empty)) ? null : Double.valueOf(token.trim());
	}

	/**
	 * Blank means null or whitespace only. A nonblank token is returned untrimmed, so later exact
	 * comparisons see any surrounding spaces.
	 */
	private static String parseOptional(String token,final boolean mandatory, final int column) throws ResponseParseException {
		
		requireNonEmpty(token, mandatory, column);
		return (token == null || token.trim().equals(empty)) ? null : token;
	}
	
	/**
	 * Used only for log messages. Each token is quoted and followed by a comma, so {"A","x"}
	 * becomes "A","x", with a trailing comma.
	 */
	private static String formatLine(String[] tokens) {
		StringBuilder result = new StringBuilder();
		
		for(String token : tokens) 
			result.append(QUOTE + token + QUOTE + SEPARATOR);
		
		return result.toString();
	}
	
	private static HotspotAction parseAction(String token) throws ResponseParseException {
		
		token = parseOptional(token, true, actionColumn);
		
		try {
			// Labels are checked in declaration order, so "D" matches DELETE before DUMMY. DUMMY
			// is reachable only by its full name and is then rejected by the default case in
			// readHotspots.
			return HotspotAction.fromCode(token);
		} catch(Exception e)  {
			throw new ResponseParseException("Unknown value ("+ token +") for Action."); 
		}
	}
	
	private static void requireNonEmpty(String token, final boolean mandatory, final int column) throws ResponseParseException {
		
		if( mandatory && (token == null || token.trim().equals(empty)) )
			throw new ResponseParseException("Empty value for mandatory field with index=" + column);
	}
	
	public final List<Hotspot> readHotspots() throws IOException {
			
		List<Hotspot> hotspots = new ArrayList<Hotspot>();
		
		// Reads at most 100 lines per call
		for(int counter = 0; counter < 100; counter++)  {
			
			final String[] line = csvReader.readNext();
			
    		if(line == null)
    			break;
    		
    		// CSVReader reports a blank line as a single empty token. Such lines are skipped but
    		// still count toward the batch limit.
    		if( (line.length == 1) && line[0].equals(empty) )
    			continue;
    		
			try {
				
				int tokenCount = 0;
				double latitude = 0;
				double longitude = 0;
				boolean coordinatesInBoundary = true;
				boolean cartesianCoordinatesPresent = false;
				
				Hotspot spot = new Hotspot();
						
				HotspotAction action = parseAction(line[actionColumn]);
				spot.setAction(action);
				
				switch (action) {
					
					case ADD:
					case MODIFY:
						
						tokenCount = line.length;
						
						// Checked before any column is indexed, so a short line cannot index past
						// the array.
						if (tokenCount != addTokenCount) {
							throw new ResponseParseException("Illegal number of tokens during ADD/MODIFY hotspot whitelist parsing (should be " + 
									addTokenCount + " instead of "+ tokenCount + ")");
						}
						
						spot.setUniqueId(parseOptional(line[uniqueIdColumn], true, uniqueIdColumn));
						spot.setSsid(parseOptional(line[ssidColumn], true, ssidColumn));
						// The value must be exactly T or F. Case and spaces count here, because
						// parseOptional does not trim.
						String eapSimToken = parseOptional(line[eapSimColumn], true, eapSimColumn);
						
						Boolean eapSim;
						
						if(eapSimToken.equals("T"))
							eapSim = Boolean.TRUE;
						else if(eapSimToken.equals("F"))
							eapSim = Boolean.FALSE;
						else throw new ResponseParseException("Unknown value (" + eapSimToken + ") for EAP-SIM field.");
						
						spot.setEapSim(eapSim);					
						spot.setType(parseSsidType(line[typeColumn]));
						spot.setLocation(parseOptional(line[locationColumn], true, locationColumn));
						spot.setDescription(parseOptional(line[descriptionColumn], true, descriptionColumn));
						spot.setVenueType(parseOptional(line[venueTypeColumn], true, venueTypeColumn));
						// Business name and the fields after it are optional, and blanks become
						// null.
						spot.setBusinessName(parseOptional(line[businessNameColumn], false, businessNameColumn));
						spot.setWebSite(parseOptional(line[webSiteColumn], false, webSiteColumn));
						spot.setAddress(parseOptional(line[addressColumn], false, addressColumn));
						spot.setPhoneNumbers(parseOptional(line[phoneColumn], false, phoneColumn));
						spot.setFaxNumbers(parseOptional(line[faxColumn], false, faxColumn));					
						Double latitudeRaw = parseDouble(line[latitudeColumn], latitudeColumn);				
						Double longitudeRaw = parseDouble(line[longitudeColumn], longitudeColumn);
						
						if( (latitudeRaw != null && longitudeRaw != null) ) {
						
							latitude 		= latitudeRaw;
							longitude 		= longitudeRaw;
							cartesianCoordinatesPresent = true;
							// The bounds are exclusive, so a latitude of 90.0 or a longitude of
							// -180.0 is rejected.
							coordinatesInBoundary 		= !(latitude <= -90.0 || 90.0 <= latitude || longitude <= -180.0 || 180.0 <= longitude);
						}						 
												
						if(!coordinatesInBoundary)
							throw new ResponseParseException("Coordinate values are out of the boundary [(-180,180),(-90,90)]");
						
						// When both coordinates are blank, the spot keeps its NaN defaults, so
						// getCoordinates returns null.
						if(cartesianCoordinatesPresent) {
							spot.setLatitude(latitude);
							spot.setLongitude(longitude);
						}
						
						// && binds tighter than ||, so this reads as (not present and only
						// latitude) or (only longitude). cartesianCoordinatesPresent is false
						// whenever one coordinate is missing, so the check throws exactly when one
						// coordinate is given without the other.
						if(!cartesianCoordinatesPresent && (latitudeRaw != null && longitudeRaw == null) || (latitudeRaw == null && longitudeRaw != null)) 
							throw new ResponseParseException("Corrupted geoposition (either latitude or longitude is missing)");
						
						spot.setTestUrl(parseOptional(line[testUrlColumn], false, testUrlColumn));
						spot.setAlternateSsid(parseOptional(line[alternateSsidColumn], false, alternateSsidColumn));
						
						String priorityToken = line[priorityColumn];
						Long priority;
						// Priority is optional. A blank token means 0, a number is trimmed and
						// parsed, and a negative value such as -1 is rejected.
						requireNonEmpty(priorityToken, false, priorityColumn);
						priority = (priorityToken == null || priorityToken.trim().equals(empty)) ? null : Long.valueOf(priorityToken.trim());
						
						if(priority != null && priority < 0) 
							throw new ResponseParseException("Illegal priority value (" + priority + " ). Priority can not be negative.");
						
						spot.setPriority(priority == null ? 0l: priority);
						
						break;
						
					case DELETE:
						
						tokenCount = line.length;
						
						if (tokenCount != minimumTokens) {
							throw new ResponseParseException("Illegal number of tokens during DELETE hotspot whitelist parsing (should be " + 
									addTokenCount + " instead of "+ tokenCount + ")");
						}
						
						// A DELETE spot carries only its action and unique id, and every other
						// field keeps its default.
						spot.setUniqueId(parseOptional(line[uniqueIdColumn], true, uniqueIdColumn));
						
						break;
						
					default: 
						throw new ResponseParseException("Unknown action type.");
				}
				
				// Only lines that passed every check are added.
				hotspots.add(spot);
													
			} catch(ResponseParseException e) {
				
				Log.e(LOG_TAG, "White list ParseException with message \"" + e.getMessage() + "\" for line " + formatLine(line));
				
				// The exception leaves readHotspots, so spots already parsed in this batch are not
				// returned, and the reader stays positioned after the failing line.
				throw e;
			}			
		}
		
	    return hotspots;
	}
}
