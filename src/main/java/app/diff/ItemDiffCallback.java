package app.diff;

import androidx.recyclerview.widget.g_2;

import app.model.ListModel;

/**
 * Both checks first require the two items to be of the same runtime class, compared by the hash of
 * the class name, so models of different types never match.
 */
public final class ItemDiffCallback extends g_2.f_2 {
	@Override
	public boolean a(Object oldItem, Object newItem) {
		return isSameContent((ListModel) oldItem, (ListModel) newItem);
	}
	
	@Override
	public boolean b(Object oldItem, Object newItem) {
		return isSameItem((ListModel) oldItem, (ListModel) newItem);
	}
	
	public boolean isSameContent(ListModel oldItem, ListModel newItem) {
		// Models of different classes are never reported as equal content, even if hasSameContent
		// would accept them.
		return oldItem.getClass().getName().hashCode() == newItem.getClass().getName().hashCode() && oldItem.hasSameContent(newItem);
	}
	
	public boolean isSameItem(ListModel oldItem, ListModel newItem) {
		return oldItem.getClass().getName().hashCode() == newItem.getClass().getName().hashCode() && oldItem.getId() == newItem.getId();
	}
}
