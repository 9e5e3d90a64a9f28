/*
 * Inflates a layout with the context's LayoutInflater; when attachToRoot is true, parent is
 * returned instead of the layout's root.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {
	private ViewInflater() {
	}
	
	public static View inflate(Context context, int layout, ViewGroup parent, boolean attachToRoot) {
		return LayoutInflater.from(context).inflate(layout, parent, attachToRoot);
	}
}
