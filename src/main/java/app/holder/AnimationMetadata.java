/*
 * Reports whether a bound item should play its animation.
 */
package app.holder;

public interface AnimationMetadata {
	boolean isAnimating();
}
