/*
 * Wraps an item click listener so clicks pass through only while the NetworkActionItem is enabled;
 * the check runs at click time, so it follows later changes to the item's ready condition.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;
import android.widget.AdapterView;

final class GatedClickListener implements AdapterView.OnItemClickListener {
	final NetworkActionItem item;
	final AdapterView.OnItemClickListener clickListener;

	GatedClickListener(NetworkActionItem item, AdapterView.OnItemClickListener clickListener) {
		super();
		this.item = item;
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if(item.isEnabled()) {
		      clickListener.onItemClick(parent, view, position, id);
		}
	}
}
