/*
 * Inflates and fills one network list row from a NetworkItem. Priority 0 marks the current
 * network, which gets a highlighted title colour and the current signal icon set. The signal icon
 * is set only when a scan result exists. Title and address come from the item's hotspots, with a
 * distance suffix in near-area mode.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.SearchMode;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.LocationUtils;
import com.brisanix.android.accordion.utils.FontUtils;
import com.brisanix.wispr.util.StringUtils;

import java.util.List;

public final class NetworkItemRenderer {
	private final Context context;
	
	public NetworkItemRenderer(Context context) {
		this.context = context;
	}
	
	public final View createItemView(NetworkItem item, SearchMode searchMode) {
		boolean isCurrent;
		View v = null;
		if( item.getPriority() == 0) {
			isCurrent = true;
		} else {
			isCurrent = false;			
		}
		LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = infater.inflate(R.layout.networks_list_item, null);
		
		// ssid of item
		String ssid = item.getSsid();
		
		// set title	
		TextView titleView = (TextView) v.findViewById(R.id.network_item_title);
		titleView.setText(ssid);
		
		if(isCurrent){
			titleView.setTextColor(context.getResources().getColor(R.color.v1_current_network));
		}
		
		// set signal strength icon
		ImageView signalImage = (ImageView) v.findViewById(R.id.network_item_signal_image_view);
		if(item.getScanResult() != null){
			int[] icons = (isCurrent ? NetworkItemViewFactory.SIGNAL_ICONS_CURRENT : NetworkItemViewFactory.SIGNAL_ICONS);
			
			// getSignalLevel is asked for as many levels as SIGNAL_ICONS has, and its result
			// serves as the index into the chosen icon array.
			signalImage.setImageDrawable(context.getResources().getDrawable(icons[item.getSignalLevel(NetworkItemViewFactory.SIGNAL_ICONS.length)]));
		}
		
		// find address
		final List<Hotspot> networkList = item.getNetworks();
		
		if(networkList != null && networkList.size() != 0){
			
			// This is the same view as titleView.
			TextView title = (TextView) v.findViewById(R.id.network_item_title);
			TextView address = (TextView) v.findViewById(R.id.network_item_address);
			
			GeoLocation currentLoc = LocationUtils.getStoredLocation(context);
			
			for(Hotspot hotspot : networkList){
				
				StringBuilder appendAdress = new StringBuilder();
				if(currentLoc != null && SearchMode.NEAR_AREA.equals(searchMode)){
					// The distance is truncated to whole metres, so 152.7 m gives the suffix ",
					// 152 m".
					int distance = (int) GeoLocation.distanceMeters(currentLoc.getLatitude(),
							currentLoc.getLongitude(), hotspot.getLatitude(), hotspot.getLongitude());
					appendAdress.append(',').append(' ');
					appendAdress.append(distance).append(' ').append('m');
				}
				
				// A hotspot with an alternate SSID sets the title even without an address; a later
				// hotspot can overwrite it.
				if(!StringUtils.isEmpty(hotspot.getAlternateSsid())){
					title.setText(hotspot.getEffectiveSsid() + appendAdress.toString());
				}
				
				// the first hotspot with an address is the one shown
				if(hotspot.getAddress() != null){
					address.setText(hotspot.getAddress());
					
					title.setText(hotspot.getEffectiveSsid() + appendAdress.toString());
					// Stopping here keeps later hotspots from replacing the address and title.
					break;
				}
				
			}
		}		
		
		FontUtils.applyFonts(v, context.getAssets());
		
		return v;
	}
}
