/*
 * Close button action for simple balloons: it hides the inner container, and the overlay's show
 * restores it.
 */
package com.talrovel.accuroam.model.map;

import android.view.View;

final class SimpleCloseListener implements View.OnClickListener {

	final BalloonView balloon;

	SimpleCloseListener(final BalloonView balloon) {
		this.balloon = balloon;
	}

	@Override
	public final void onClick(final View view) {
		this.balloon.container.setVisibility(View.GONE);
	}

}
