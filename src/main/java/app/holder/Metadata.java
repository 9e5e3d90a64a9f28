/*
 * Combines a position, a rebinding flag and three optional metadata sources into one immutable
 * value that a ModelViewHolder binds with. The constructor reads each source once and stores the
 * result, so later changes in a source are not seen. New values come only from copyWith or the
 * mask-driven copy.
 */
package app.holder;

import java.util.Objects;

import app.interaction.Swipe;

public final class Metadata implements AnimationMetadata, SelectionMetadata, SwipeMetadata {
	
	private final int position;
	private final boolean isRebinding;
	
	private final AnimationMetadata animationMetadata;
	private final SelectionMetadata selectionMetadata;
	private final SwipeMetadata swipeMetadata;
	
	private final boolean animating;
	private final boolean selectable;
	private final Swipe.Direction swipeDirection;
	
	/**
	 * A null source yields the default: not animating, not selectable, or direction None; a source
	 * returning a null direction also becomes None.
	 */
	public Metadata(int position, boolean isRebinding, AnimationMetadata animationMetadata, SelectionMetadata selectionMetadata, SwipeMetadata swipeMetadata) {
		this.position = position;
		this.isRebinding = isRebinding;
		
		this.animationMetadata = animationMetadata;
		this.selectionMetadata = selectionMetadata;
		this.swipeMetadata = swipeMetadata;
		
		this.animating = this.animationMetadata == null ? false : this.animationMetadata.isAnimating();
		this.selectable = this.selectionMetadata == null ? false : this.selectionMetadata.isSelectable();
		Swipe.Direction swipe = this.swipeMetadata == null ? null : this.swipeMetadata.getSwipeDirection();
		this.swipeDirection = swipe == null ? Swipe.Direction.None : swipe;
	}
	
	// Each bit of mask keeps the matching value of the given metadata instead of the argument.
	public static Metadata copy(Metadata metadata, int position, boolean isRebinding, AnimationMetadata animationMetadata, SelectionMetadata selectionMetadata, SwipeMetadata swipeMetadata, int mask, Object marker) {
		// For example, mask 15 sets bits 1, 2, 4 and 8, so position, isRebinding, animation and
		// selection metadata come from the given metadata and only the swipe metadata argument is
		// used; marker is ignored.
		return metadata.copyWith((mask & 1) != 0 ? metadata.position : position, (mask & 2) != 0 ? metadata.isRebinding : isRebinding,
				(mask & 4) != 0 ? metadata.animationMetadata : animationMetadata, (mask & 8) != 0 ? metadata.selectionMetadata : selectionMetadata,
				(mask & 0x10) != 0 ? metadata.swipeMetadata : swipeMetadata);
	}
	
	@Override
	public Swipe.Direction getSwipeDirection() {
		return this.swipeDirection;
	}
	
	@Override
	public boolean isAnimating() {
		return this.animating;
	}
	
	@Override
	public boolean isSelectable() {
		return this.selectable;
	}
	
	/**
	 * Goes through the constructor, so the cached animating, selectable and swipe values are
	 * recomputed from the new sources.
	 */
	public final Metadata copyWith(int position, boolean isRebinding, AnimationMetadata animationMetadata, SelectionMetadata selectionMetadata, SwipeMetadata swipeMetadata) {
		return new Metadata(position, isRebinding, animationMetadata, selectionMetadata, swipeMetadata);
	}
	
	/**
	 * Equality compares the five constructor inputs, not the cached values derived from them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Metadata)) {
			return false;
		}
		Metadata other = (Metadata) o;
		if (this.position != other.position) {
			return false;
		}
		if (this.isRebinding != other.isRebinding) {
			return false;
		}
		if (!Objects.equals(this.animationMetadata, other.animationMetadata)) {
			return false;
		}
		if (!Objects.equals(this.selectionMetadata, other.selectionMetadata)) {
			return false;
		}
		if (!Objects.equals(this.swipeMetadata, other.swipeMetadata)) {
			return false;
		}
		return true;
	}
	
	public final int getPosition() {
		return this.position;
	}
	
	@Override
	public int hashCode() {
		// Folds the same five fields as equals with multiplier 31; position 2, not rebinding and
		// all sources null gives 62, 1922, 59582, then 1847042.
		int result = this.position * 31;
		result = (result + (this.isRebinding ? 1 : 0)) * 31;
		result = (result + (this.animationMetadata == null ? 0 : this.animationMetadata.hashCode())) * 31;
		result = (result + (this.selectionMetadata == null ? 0 : this.selectionMetadata.hashCode())) * 31;
		return result + (this.swipeMetadata != null ? this.swipeMetadata.hashCode() : 0);
	}
	
	@Override
	public String toString() {
		return "Metadata(position=" + this.position + ", isRebinding=" + this.isRebinding + ", animationMetadata=" + this.animationMetadata
				+ ", selectionMetadata=" + this.selectionMetadata + ", swipeMetadata=" + this.swipeMetadata + ")";
	}
}
