/*
 * Holds one kind of row. config runs its function on the section's own SectionConfig, bind stores
 * the bind function, and onBind runs that function with the row's model, view binder and metadata.
 * interactions collects the row's click functions.
 */
package app.section;

import app.holder.Metadata;
import app.holder.ViewBinder;
import app.interaction.InteractionConfig;
import app.model.ListModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * One kind of row of a SectionedAdapter: its layout, its bind function and its interactions.
 */
public class Section {
	public final InteractionConfig interactions = new InteractionConfig();
	private final SectionConfig sectionConfig = new SectionConfig();
	private Function3 binding;
	
	public final void config(Function1 configure) {
		configure.invoke(this.sectionConfig);
	}
	
	public final void bind(Function3 binding) {
		this.binding = binding;
	}
	
	/**
	 * This is zero until a config function sets a layout.
	 */
	public final int getLayoutResId() {
		return this.sectionConfig.getLayoutResId();
	}
	
	public final void onBind(ListModel model, ViewBinder viewBinder, Metadata metadata) {
		if (this.binding != null) {
			this.binding.invoke(model, viewBinder, metadata);
		}
	}
}
