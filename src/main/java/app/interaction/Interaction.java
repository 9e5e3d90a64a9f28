package app.interaction;

import kotlin.jvm.functions.Function3;

/**
 * What a row does when tapped: a function of its model, view binder and metadata.
 */
public final class Interaction {
	private Function3 click;
	
	/**
	 * Replaces any earlier click function, so only the last one set runs.
	 */
	public final void onClick(Function3 click) {
		this.click = click;
	}
	
	final Function3 getClick() {
		return this.click;
	}
}
