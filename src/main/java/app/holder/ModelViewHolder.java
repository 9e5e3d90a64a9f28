/*
 * Base RecyclerView holder that inflates its layout and drives a subclass through creation,
 * binding, swiping, drawing and selection hooks. init must run first to create the ViewBinder and
 * click listener before onViewCreated. bind stores model and metadata, then starts or ends the
 * cloned animator, then calls onBind. swipe replaces only the swipe part of the current metadata,
 * and clicks report selection through onItemSelected. The lateinit-style getters throw until their
 * field is set.
 */
package app.holder;

import app.interaction.InteractionConfig;
import app.interaction.Swipe;

import app.model.ListModel;

import app.listener.ViewListener;

import app.util.ViewInflater;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ModelViewHolder extends RecyclerView.ViewHolder {	
	private final InteractionConfig config;
	public ViewBinder viewBinder;
	private final ViewListener listener;
	private final Animator animator;
	
	public Metadata metadata;
	public ListModel model;
	private boolean bound;
	
	
	private static View createItemView(ViewGroup parent, int layout) {
		Context context = parent.getContext();
		return ViewInflater.inflate(context, layout, parent, false);
	}
	
	/**
	 * The animator is cloned, so each holder starts and ends its own copy rather than the caller's
	 * instance.
	 */
	public ModelViewHolder(ViewGroup parent, int layout, Animator animator, ViewListener listener, InteractionConfig config) {
		super(createItemView(parent, layout));
		this.listener = listener;
		this.config = config;
		this.animator = animator == null ? null : animator.clone();
	}
	
	public abstract void onViewCreated();
	
	public abstract void onBind(ListModel model);
	
	public abstract void onDrawSwipe(Canvas c, float radio);
	
	public abstract void onSwiped(ListModel model, Swipe.Direction direction);
	
	public abstract void onUnbind(ListModel model);
	
	public abstract void onItemSelected(ListModel model);
	
	public final InteractionConfig getConfig() {
		return this.config;
	}
	
	public final Animator getAnimator() {
		return this.animator;
	}
	
	/**
	 * Throws IllegalStateException if called before bind or setMetadata, as getModel and
	 * getViewBinder do for their fields.
	 */
	public final Metadata getMetadata() {
		Metadata metadata = this.metadata;
		if (metadata != null) {
			return metadata;
		}
		throw new IllegalStateException("lateinit property metadata has not been initialized");
	}
	
	public final ListModel getModel() {
		ListModel model = this.model;
		if (model != null) {
			return model;
		}
		throw new IllegalStateException("lateinit property model has not been initialized");
	}
	
	public final ViewBinder getViewBinder() {
		ViewBinder viewBinder = this.viewBinder;
		if (viewBinder != null) {
			return viewBinder;
		}
		throw new IllegalStateException("lateinit property viewBinder has not been initialized");
	}
	
	/**
	 * Model and metadata must be stored first because runAnimator reads getMetadata and onBind
	 * subclasses may read getModel.
	 */
	public final void bind(ListModel model, Metadata metadata) {
		setModel(model);
		setMetadata(metadata);
		runAnimator();
		onBind(model);
	}
	
	/**
	 * The ViewBinder is set before onViewCreated so the subclass can call getViewBinder there.
	 */
	public final void init() {
		View view = this.itemView;
		setViewBinder(new ViewBinder(view));
		setupClickListener();
		onViewCreated();
	}
	
	public final void draw(Canvas canvas, float radio) {
		onDrawSwipe(canvas, radio);
	}
	
	/**
	 * When not animating, end jumps a running animator to its final state instead of leaving it
	 * mid-run.
	 */
	private void runAnimator() {
		if (getMetadata().isAnimating()) {
			if (this.animator != null) {
				this.animator.setTarget(this.itemView);
			}
			if (this.animator != null) {
				this.animator.start();
			}
		} else if (this.animator != null) {
			this.animator.end();
		}
	}
	
	private void setupClickListener() {
		InteractionConfig config = this.config;
		// No listener is installed when config is null or clicks are disabled, so the item then
		// ignores taps.
		if (config != null && config.isClickEnabled()) {
			this.itemView.setOnClickListener(view -> ModelViewHolder.onItemClicked(ModelViewHolder.this, view));
		}
	}
	
	/**
	 * With config null or swipe disabled, nothing changes and onSwiped is not called.
	 */
	public final void swipe(Swipe.Direction swipeDirection) {
		InteractionConfig config = this.config;
		if (config != null && config.isSwipeEnabled()) {
			// Mask 15 keeps position, rebinding, animation and selection from the current
			// metadata; only the swipe source is replaced, so getSwipeDirection then returns
			// swipeDirection, or None if it is null.
			setMetadata(Metadata.copy(getMetadata(), 0, false, null, null, new FixedSwipeMetadata(swipeDirection), 15, null));
			onSwiped(getModel(), swipeDirection);
		}
	}
	
	private static final void onItemClicked(ModelViewHolder holder, View view) {
		int position = holder.getMetadata().getPosition();
		// The position comes from the stored metadata, not the adapter; -1 suppresses the
		// selection callback.
		if (position != -1) {
			holder.onItemSelected(holder.getModel());
		}
	}
	
	public final void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	
	public final void setModel(ListModel model) {
		this.model = model;
	}
	
	public final void setBound(boolean bound) {
		this.bound = bound;
	}
	
	public final void setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
