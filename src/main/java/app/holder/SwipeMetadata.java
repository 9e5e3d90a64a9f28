/*
 * Supplies the swipe direction a bound item should report.
 */
package app.holder;

import app.interaction.Swipe;

public interface SwipeMetadata {
	Swipe.Direction getSwipeDirection();
}
