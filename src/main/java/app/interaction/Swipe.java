package app.interaction;

/**
 * Swipe directions of a row; no section offers swipes, so None is the only one.
 */
public final class Swipe {
	/**
	 * Only None exists, so every reported swipe direction is None.
	 */
	public enum Direction {
		None
	}
}
