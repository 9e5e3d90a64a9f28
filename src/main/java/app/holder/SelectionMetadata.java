/*
 * Reports whether a bound item can be selected.
 */
package app.holder;

public interface SelectionMetadata {
	boolean isSelectable();
}
