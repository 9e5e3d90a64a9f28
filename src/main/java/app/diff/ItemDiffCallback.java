/*
 * Adapts DiffUtil's item callback to ListModel items by casting both items and delegating to
 * isSameItem and isSameContent. Both checks first require matching class-name hash codes, so only
 * same-type models are compared further; a non-ListModel item throws ClassCastException at the
 * cast.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.model.ListModel;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
	@Override
	public boolean areContentsTheSame(Object oldItem, Object newItem) {
		return isSameContent((ListModel) oldItem, (ListModel) newItem);
	}
	
	@Override
	public boolean areItemsTheSame(Object oldItem, Object newItem) {
		return isSameItem((ListModel) oldItem, (ListModel) newItem);
	}
	
	public boolean isSameContent(ListModel oldItem, ListModel newItem) {
		// Models of different classes are never reported as equal content, even if isSameItem
		// would accept them.
		return oldItem.getClass().getName().hashCode() == newItem.getClass().getName().hashCode() && oldItem.isSameItem(newItem);
	}
	
	/**
	 * Identity rests on the class-name hash plus getStableId, so two models of one class with
	 * equal stable IDs count as the same item.
	 */
	public boolean isSameItem(ListModel oldItem, ListModel newItem) {
		return oldItem.getClass().getName().hashCode() == newItem.getClass().getName().hashCode() && oldItem.getStableId() == newItem.getStableId();
	}
}
