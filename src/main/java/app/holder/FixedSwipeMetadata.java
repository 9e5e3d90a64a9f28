/*
 * Holds one swipe direction, fixed at construction, and reports it; ModelViewHolder.swipe creates
 * one to override a holder's swipe direction.
 */
package app.holder;

import app.interaction.Swipe;

public final class FixedSwipeMetadata implements SwipeMetadata {
	
	final Swipe.Direction initialDirection;
	private final Swipe.Direction swipeDirection;
	
	FixedSwipeMetadata(Swipe.Direction swipeDirection) {
		this.initialDirection = swipeDirection;
		this.swipeDirection = swipeDirection;
	}
	
	@Override
	public Swipe.Direction getSwipeDirection() {
		return this.swipeDirection;
	}
}
