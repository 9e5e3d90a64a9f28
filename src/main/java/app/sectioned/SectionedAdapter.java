/*
 * Each change builds a new list instead of editing the current one. The new list is diffed against
 * the old one with DiffUtil through ItemDiffCallback, swapped in, and the changes are dispatched
 * to the RecyclerView. Holders are created from the section picked by the view type. They bind the
 * item at their position through that section and pass taps to the section's interactions.
 */
package app.sectioned;

import android.graphics.Canvas;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.diff.ItemDiffCallback;
import app.holder.Metadata;
import app.holder.ModelViewHolder;
import app.interaction.Swipe;
import app.model.ListModel;
import app.section.Section;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * RecyclerView adapter whose rows are laid out, bound and tapped as their section says. Items are
 * shown by the first section; every list change is diffed through ItemDiffCallback.
 */
public final class SectionedAdapter extends RecyclerView.Adapter<ModelViewHolder> {
	
	public static final class Config {
		private final List<Section> sections = new ArrayList<>();
		
		public final List<Section> getSections() {
			return this.sections;
		}
	}
	
	private final Config config = new Config();
	private final ItemDiffCallback diffCallback = new ItemDiffCallback();
	private List<ListModel> items = new ArrayList<>();
	
	/**
	 * configure runs before setAdapter, so the sections exist before the RecyclerView first asks
	 * for holders.
	 */
	public SectionedAdapter(RecyclerView recyclerView, Function1 configure) {
		configure.invoke(this.config);
		recyclerView.setAdapter(this);
	}
	
	/**
	 * The list is copied, so later edits by the caller reach the screen only through another
	 * setItems.
	 */
	public final void setItems(List<? extends ListModel> items) {
		update(new ArrayList<>(items));
	}
	
	/**
	 * position must lie between 0 and size(), or ArrayList.add throws. Inserting c at 1 into [a,
	 * b] gives [a, c, b], which is reported as one insertion at 1.
	 */
	public final void insert(int position, ListModel model) {
		List<ListModel> newItems = new ArrayList<>(this.items);
		newItems.add(position, model);
		update(newItems);
	}
	
	public final int size() {
		return this.items.size();
	}
	
	private void update(final List<ListModel> newItems) {
		final List<ListModel> oldItems = this.items;
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
			@Override
			public int getOldListSize() {
				return oldItems.size();
			}
			
			@Override
			public int getNewListSize() {
				return newItems.size();
			}
			
			@Override
			public boolean areItemsTheSame(int oldPosition, int newPosition) {
				return diffCallback.areItemsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
			}
			
			@Override
			public boolean areContentsTheSame(int oldPosition, int newPosition) {
				return diffCallback.areContentsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
			}
		});
		// The new list is stored before dispatching, because the RecyclerView may read
		// getItemCount and bind from it while it handles the notifications.
		this.items = newItems;
		result.dispatchUpdatesTo(this);
	}
	
	@Override
	public int getItemCount() {
		return this.items.size();
	}
	
	@Override
	public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType indexes the configured sections, so at least one section must be configured.
		ModelViewHolder holder = new SectionViewHolder(parent, this.config.getSections().get(viewType));
		holder.init();
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ModelViewHolder holder, int position) {
		// Each bind gets fresh metadata holding the row's position and no animation, selection or
		// swipe parts.
		holder.bind(this.items.get(position), new Metadata(position, false, null, null, null));
	}
	
	private static final class SectionViewHolder extends ModelViewHolder {
		private final Section section;
		
		SectionViewHolder(ViewGroup parent, Section section) {
			super(parent, section.getLayoutResId(), null, null, section.interactions);
			this.section = section;
		}
		
		@Override
		public void onViewCreated() {
		}
		
		@Override
		public void onBind(ListModel model) {
			this.section.onBind(model, getViewBinder(), getMetadata());
		}
		
		@Override
		public void onDrawSwipe(Canvas c, float radio) {
		}
		
		@Override
		public void onSwiped(ListModel model, Swipe.Direction direction) {
		}
		
		@Override
		public void onUnbind(ListModel model) {
		}
		
		@Override
		public void onItemSelected(ListModel model) {
			getConfig().click(model, getViewBinder(), getMetadata());
		}
	}
}
