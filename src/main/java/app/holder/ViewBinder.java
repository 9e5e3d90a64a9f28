package app.holder;

import android.view.View;

/**
 * Looks up the views of one row, for the section's bind and click functions.
 */
public final class ViewBinder {
	/**
	 * Holds the row's root view; every lookup searches only inside this row.
	 */
	private final View view;
	
	public ViewBinder(View view) {
		this.view = view;
	}
	
	/**
	 * Returns null where no view in this row has that id.
	 */
	public View getView(int id) {
		return this.view.findViewById(id);
	}
}
