package app.interaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The interactions of a section's rows.
 */
public final class InteractionConfig {
	private final List<Interaction> interactions = new ArrayList<>();
	
	public final void add(Interaction interaction) {
		this.interactions.add(interaction);
	}
	
	/**
	 * True once any added interaction has a click function; false when none has been added.
	 */
	public final boolean isClickEnabled() {
		for (Interaction interaction : this.interactions) {
			if (interaction.getClick() != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * No interaction offers swipes.
	 */
	public final boolean isSwipeEnabled() {
		return false;
	}
	
	/**
	 * Runs every click function with the tapped row's model, view binder and metadata.
	 */
	public final void click(Object model, Object viewBinder, Object metadata) {
		// Runs in the order the interactions were added; an interaction without a click function
		// is skipped.
		for (Interaction interaction : this.interactions) {
			if (interaction.getClick() != null) {
				interaction.getClick().invoke(model, viewBinder, metadata);
			}
		}
	}
}
