/*
 * Callback run when a finger lifts from a balloon.
 */
package com.talrovel.accuroam.model.map;

public interface BalloonTapListener {

	public void onBalloonTap(BalloonItem item);
}
