/*
 * Close button action for complex balloons: it hides the balloon's inner container and leaves the
 * balloon view on the map.
 */
package com.talrovel.accuroam.model.map;

import android.view.View;

final class ComplexCloseListener implements View.OnClickListener {

	final BalloonView balloon;

	ComplexCloseListener(final BalloonView balloon) {
		this.balloon = balloon;
	}

	@Override
	public final void onClick(final View view) {
		this.balloon.container.setVisibility(View.GONE);
	}

}
