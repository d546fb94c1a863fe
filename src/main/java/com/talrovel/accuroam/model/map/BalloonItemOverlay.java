/*
 * Keeps a list of balloon items on a map and shows a popup balloon for an item when it is tapped
 * or, if so set, as soon as it is added. A balloon is built on its first show, added as a child
 * view of the map anchored at the item's point, and reused afterwards. Each add, remove or clear
 * resets the focused index and calls populate, so the base overlay rereads the items through size
 * and createItem. Items get rising order numbers from a shared counter, and removeBelow drops
 * those older than a given order.
 */
package com.talrovel.accuroam.model.map;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BalloonItemOverlay extends ItemizedOverlay {

	static final String TAG = AppPreferences.getTag(BalloonItemOverlay.class);

	/**
	 * Holds BalloonItem objects; the index of an item here is the index the base overlay passes to
	 * createItem and onTap.
	 */
	private Vector items = new Vector();
	/**
	 * BalloonTouchListener reads this list and calls the listeners in turn when a balloon's touch
	 * region is released.
	 */
	List tapListeners = new ArrayList();
	private MapView mapView;
	private MapController controller;
	/**
	 * The marker's minimum height, passed to each new balloon as bottom padding so the balloon
	 * sits above its marker.
	 */
	private int minHeight;
	private int nextOrder = 0;
	private PopupTrigger trigger = PopupTrigger.ON_TAP;
	private SelectionMode selectionMode = SelectionMode.ONLY_ONE;
	
	
	private void showBalloon(int itemIndex){
		BalloonItem balloonItem = (BalloonItem)this.items.get(itemIndex);
		// An item of style NONE has no balloon to show.
		if (balloonItem.getStyle() == BalloonStyle.NONE) {
			return;
		}
		BalloonView balloon = balloonItem.getBalloon();
		if (balloon == null) {
			final GeoPoint point = balloonItem.getOverlayItem().getPoint();
			BalloonView balloonView = balloonItem.getBalloon();
			View clickRegion = balloonItem.getLayout();
			if (balloonView == null) {
				// The balloon starts hidden, is bound to the item and tagged through its touch
				// region so the touch listener can find the item. It is then added to the map in
				// map mode, so it moves with the point.
				balloonView = new BalloonView(this.mapView.getContext(),this.minHeight, balloonItem.getStyle());
				clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
				balloonItem.setBalloon(balloonView);
				balloonItem.setLayout(clickRegion);
				balloonView.setVisibility(View.GONE);
				balloonView.bindItem(this.createItem(itemIndex));
				clickRegion.setTag(balloonItem);
				MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,MapView.LayoutParams.BOTTOM_CENTER);
				params.mode = MapView.LayoutParams.MODE_MAP;
				this.mapView.addView(balloonView, params);
				try {
					clickRegion.setOnTouchListener(new BalloonTouchListener(this));
				} catch (SecurityException e) {
					Log.e(BalloonItemOverlay.TAG,e.getMessage(),e);
				}
			}
			balloon = balloonItem.getBalloon();
		} else {
			// A close button hides only the balloon's inner container, so an existing balloon
			// needs show to make that container visible again.
			balloon.show();
		}
		balloon.setVisibility(View.VISIBLE);
		// With ONLY_ONE selected, opening this balloon hides every other balloon that has been
		// built.
		if ((this.selectionMode == SelectionMode.ONLY_ONE) && this.size() > 1){
			this.hideOthers(itemIndex);
		}
	}
	

	private void hideOthers(int index){
		for (int i=0; i<this.size();i++){
			if (i!=index){
				BalloonView bv = ((BalloonItem)this.items.get(i)).getBalloon();
				if (bv != null){
					bv.setVisibility(View.GONE);
				}
			}
		}
	}

	public final synchronized int removeBelow(int order) {
		int count = 0;
		for (int i = 0; i < this.items.size(); i++) {
			BalloonItem bItem = ((BalloonItem) this.items.get(i));
			if (bItem.getOrder() < order) {
				this.removeItem(bItem);
				count++;
				// Stepping back keeps i on the element that slid into the removed slot. For
				// example, orders [1,2,5] with order 3 remove 1 and 2, keep 5 and return 2.
				i--;
			}
		}
		return count;
	}

	protected final List getItems(){
		return this.items;
	}
	
	public final void setSelectionMode(SelectionMode mode) {
		this.selectionMode = mode;
	}

	public final void addTapListener(BalloonTapListener listener) {
		this.tapListeners.add(listener);
	}

	public final void setPopupTrigger(PopupTrigger trigger){
		this.trigger = trigger;
	}

	public synchronized boolean addBalloonItem(final BalloonItem balloonItem) {
		// The counter is bumped before it is used, so the first item added gets order 1.
		this.bumpOrder();
		balloonItem.setOrder(this.nextOrder);
		this.items.add(balloonItem);
		int index = this.items.size() - 1;
		if (this.trigger == PopupTrigger.ON_ADD_TO_LAYER){
			showBalloon(index);
		}
		// Focus is reset before populate so no stale index points into the changed list.
		this.setLastFocusedIndex(-1);
		this.populate();
		return true;
	}

	public final synchronized void clearItems() {
		for (BalloonItem bItem : (Vector<BalloonItem>)this.items){
			if (bItem.getBalloon() != null) {
				this.mapView.removeView(bItem.getBalloon());
			}
		}
		this.items.clear();
		this.setLastFocusedIndex(-1);
		this.populate();
	}

	public final void removeItem(final BalloonItem balloonItem) {
		this.mapView.removeView(balloonItem.getBalloon());
		this.items.remove(balloonItem);
		this.setLastFocusedIndex(-1);
		this.populate();
	}

	public final int getNextOrder() {
		return this.nextOrder;
	}

	public BalloonItemOverlay(final Drawable defaultMarker, final MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		this.minHeight = defaultMarker.getMinimumHeight();
		this.controller = mapView.getController();
		this.setLastFocusedIndex(-1);
		this.populate();
	}

	@Override
	protected OverlayItem createItem(final int location) {
		return ((BalloonItem) this.items.get(location)).getOverlayItem();
	}

	protected final void bumpOrder() {
		this.nextOrder++;
	}

	protected boolean onTap(final int itemIndex) {
		final BalloonItem bi = (BalloonItem)this.items.get(itemIndex);
		// Shows the item's balloon, then pans the map to its point; returning true consumes the
		// tap.
		showBalloon(itemIndex);
		controller.animateTo(bi.getOverlayItem().getPoint());
		return true;
	}

	public int size() {
		return this.items.size();
	}
}
