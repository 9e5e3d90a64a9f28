package app.section;

/**
 * A section's settings: the layout of its rows.
 */
public final class SectionConfig {
	/**
	 * Zero until set; the adapter inflates this layout for every row of the section.
	 */
	private int layoutResId;
	
	public final int getLayoutResId() {
		return this.layoutResId;
	}
	
	public final void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}
}
