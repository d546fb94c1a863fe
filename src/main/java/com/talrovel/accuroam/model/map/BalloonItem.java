/*
 * Holds one map marker together with the balloon view built for it, the touch region inside that
 * balloon, its display style and an order number that the overlay uses to tell newer items from
 * older ones.
 */
package com.talrovel.accuroam.model.map;

import android.view.View;

import com.google.android.maps.OverlayItem;

public class BalloonItem {

	private OverlayItem overlayItem;
	private BalloonView balloon;
	private View layout;
	private BalloonStyle style;
	/**
	 * The overlay stamps this on add or update from its counter, so a higher value means a more
	 * recently touched item.
	 */
	private int order = 0;
	
	public final void setOrder(int value) {
		this.order = value;
	}
	
	public final void setLayout(View layout) {
		this.layout = layout;
	}
	
	public final void setBalloon(BalloonView balloon) {
		this.balloon = balloon;
	}
	public BalloonItem(OverlayItem overlayItem, BalloonStyle style){
		this.overlayItem = overlayItem;
		this.style = style;
	}
	public final OverlayItem getOverlayItem(){
		return this.overlayItem;
	}
	
	public final BalloonView getBalloon(){
		return this.balloon;
	}
	
	public final View getLayout(){
		return this.layout;
	}
	
	public final BalloonStyle getStyle(){
		return this.style;
	}
	public final int getOrder() {
		return this.order;
	}
}
