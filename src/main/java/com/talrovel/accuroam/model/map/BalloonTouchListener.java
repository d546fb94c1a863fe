/*
 * Gives a balloon's touch region a pressed look while it is held and, on release, passes the item
 * tagged on that region to the overlay's tap listeners.
 */
package com.talrovel.accuroam.model.map;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talrovel.accuroam.R;

import java.util.List;

final class BalloonTouchListener implements View.OnTouchListener {

	final BalloonItemOverlay overlay;

	BalloonTouchListener(final BalloonItemOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		// The touch region is a child of the balloon, so its parent is searched for the main
		// layout whose background shows the pressed state.
		final View balloonView = (View) view.getParent();
		final Drawable bg = balloonView.findViewById(R.id.balloon_main_layout).getBackground();
		boolean result = false;
		// Returning true for DOWN is what lets this view receive the later UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			result = true;
			if (bg.setState(new int[] { android.R.attr.state_pressed })) {
				bg.invalidateSelf();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			result = true;
			if (bg.setState( new int[0] )) {
				bg.invalidateSelf();
			}
			// An exception from a listener is logged and ends the loop, so later listeners are
			// skipped for that tap.
			try {
				final Object tag = view.getTag();
				if (tag instanceof BalloonItem) {
					final BalloonItem item = (BalloonItem)tag;
					for (BalloonTapListener listener:(List<BalloonTapListener>)this.overlay.tapListeners) {
						listener.onBalloonTap(item);
					}
				}
			} catch (final Exception ex) {
				Log.e(BalloonItemOverlay.TAG,ex.getMessage(),ex);
			}
		}
		return result;
	}

}
