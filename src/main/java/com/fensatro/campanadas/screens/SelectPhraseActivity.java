/*
 * Lists phrases from Postcards in a RecyclerView through a SectionedAdapter with one
 * PhraseSection, and lets the user add a phrase through a dialog. Each list entry is a Phrase
 * holding its text and an id equal to its starting position. Tapping an entry saves its text with
 * PhraseStore.saveSelectedPhrase and finishes the screen, which returns control to the activity
 * that opened it. New phrases are inserted at the top, and an adapter observer scrolls to them
 * when the list already shows its first row.
 */
package com.fensatro.campanadas.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.fensatro.campanadas.R;

import data.PhraseStore;
import data.Postcards;

import app.holder.Metadata;
import app.holder.ViewBinder;

import app.interaction.Interaction;
import app.interaction.InteractionConfig;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import util.AppLog;

import app.model.ListModel;

import app.section.Section;
import app.section.SectionConfig;

import app.sectioned.SectionedAdapter;

public final class SelectPhraseActivity extends BaseActivity {
    /**
     * Null until onCreate finds the RecyclerView, and every use checks for null.
     */
    private SectionedAdapter adapter;

    /**
     * Runs when the dialog's OK button is pressed; the typed text is inserted at position 0.
     */
    private static final void onAddPhraseConfirmed(SelectPhraseActivity activity, EditText input, DialogInterface dialog, int which) {
        AppLog.d("SelectPhraseActivity.addNewPhrase: ");
        SectionedAdapter phraseAdapter = activity.adapter;
        if (phraseAdapter != null) {
            // The id is the list size before insertion, e.g. with 12 phrases the new one gets id
            // 12 while appearing first; empty text is inserted as it is.
            phraseAdapter.insert(0, new Phrase(input.getText().toString(), activity.adapter != null ? activity.adapter.size() : Postcards.getPhrases().size()));
        }
        RecyclerView recyclerView = activity.getRecyclerView();
        if (recyclerView != null) {
            RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
            if (recyclerAdapter != null) {
                // Each confirmed dialog attaches another ScrollToTopObserver to the RecyclerView's
                // adapter.
                recyclerAdapter.registerAdapterDataObserver(new ScrollToTopObserver(activity));
            }
        }
    }

    private static final void onAddPhraseCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Looks the view up on each call, so it returns null before setContentView or if the layout
     * lacks the id.
     */
    private final RecyclerView getRecyclerView() {
        return (RecyclerView)this.findViewById(R.id.recyclerView);
    }

    /**
     * Only the OK button changes the list; Cancel just dismisses the dialog.
     */
    public final void addNewPhrase(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Title");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        final SelectPhraseActivity activity = this;
        builder.setPositiveButton("OK", (dialog, which) -> onAddPhraseConfirmed(activity, input, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> onAddPhraseCancelled(dialog, which));
        builder.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.phrase_list);
        RecyclerView recyclerView = this.getRecyclerView();
        if (recyclerView != null) {
            // The layout manager must be a LinearLayoutManager because ScrollToTopObserver casts
            // to that type.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        recyclerView = this.getRecyclerView();
        if(recyclerView != null) {
            // Registers the phrase section on the adapter.
            final class AdapterConfig extends Lambda implements Function1 {
                public final void configure(SectionedAdapter.Config config) {
                    config.getSections().add(new PhraseSection());
                }

                @Override
                public Object invoke(Object o) {
                    configure((SectionedAdapter.Config) o);
                    return Unit.INSTANCE;
                }

                AdapterConfig() {
                    super(1);
                }
            }
            this.adapter = new SectionedAdapter(recyclerView, new AdapterConfig());
        }

        SectionedAdapter phraseAdapter = this.adapter;
        if (phraseAdapter != null) {
            Iterable phrases = Postcards.getPhrases();
            // Initial capacity is the collection's size, or 10 when the phrases are not a
            // Collection.
            ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(phrases, 10));
            int index = 0;

            for (Object item : phrases) {
                int position = index++;
                // Guards against the counter wrapping past Integer.MAX_VALUE into a negative
                // position, which throws.
                if (position < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                String text = (String)item;
                // The id equals the position in Postcards.getPhrases(), so the initial ids run 0,
                // 1, 2 and on.
                list.add(new Phrase(text, position));
            }

            phraseAdapter.setItems(list);
        }

    }

    /**
     * Section for Phrase rows: it sets the row layout, binds the text and registers one click
     * interaction that saves the tapped phrase.
     */
    public final class PhraseSection extends Section {
        public PhraseSection() {
            config(LayoutConfig.INSTANCE);
            bind(BindingLambda.INSTANCE);
            InteractionConfig interactions = this.interactions;
            Interaction interaction = new Interaction();
            interaction.onClick(new ClickLambda(SelectPhraseActivity.this));
            interactions.add(interaction);
        }

        /**
         * Singleton Function1 that sets the row layout on the section config.
         */
        static final class LayoutConfig extends Lambda implements Function1 {

            public static final LayoutConfig INSTANCE = new LayoutConfig();

            public final void configure(SectionConfig config) {
                config.setLayoutResId(R.layout.phrase_item);
            }

            @Override
            public Object invoke(Object p1) {
                this.configure((SectionConfig)p1);
                return Unit.INSTANCE;
            }
            LayoutConfig() {
                super(1);
            }

        }

        /**
         * Singleton Function3 called with the model, view binder and metadata; it writes the
         * phrase text into the row's text view.
         */
        static final class BindingLambda extends Lambda implements Function3 {

            public static final BindingLambda INSTANCE = new BindingLambda();

            public final void bindPhrase(SelectPhraseActivity.Phrase model, ViewBinder viewBinder, Metadata metadata) {
                ((TextView) viewBinder.getView(R.id.fraseText)).setText(model.getText());
            }

            @Override
            public Object invoke(Object p1, Object p2, Object p3) {
                this.bindPhrase((SelectPhraseActivity.Phrase)p1, (ViewBinder)p2, (Metadata)p3);
                return Unit.INSTANCE;
            }

            BindingLambda() {
                super(3);
            }

        }

        /**
         * Holds the activity so that a tap can save the phrase and then close the screen, after
         * which PostcardsGalleryActivity shows the saved phrase in its onResume.
         */
        static final class ClickLambda extends Lambda implements Function3 {

            ClickLambda(SelectPhraseActivity activity) {
                super(3);
                this.activity = activity;
            }

            final SelectPhraseActivity activity;

            public final void onPhraseClicked(SelectPhraseActivity.Phrase model, ViewBinder viewHolder, Metadata metadata) {
                String message = "FraseItem.: clicked" + model.getText() + " ";
                AppLog.d(message);
                PhraseStore.saveSelectedPhrase(model.getText());
                // The save call returns before finish runs, so the phrase is stored before the
                // calling screen resumes.
                activity.finish();
            }

            @Override
            public Object invoke(Object p1, Object p2, Object p3) {
                this.onPhraseClicked((SelectPhraseActivity.Phrase)p1, (ViewBinder)p2, (Metadata)p3);
                return Unit.INSTANCE;
            }
        }
    }

    // Scrolls back to the top when an item is inserted at the start while the top is visible.
    public static final class ScrollToTopObserver extends RecyclerView.AdapterDataObserver {
        final SelectPhraseActivity activity;

        ScrollToTopObserver(SelectPhraseActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            RecyclerView recyclerView = activity.getRecyclerView();
            LinearLayoutManager manager = (LinearLayoutManager) (recyclerView != null ? recyclerView.getLayoutManager() : null);
            // Returns when the RecyclerView or its layout manager is missing.
            if (manager == null) {
                return;
            }
            // Both checks must hold, e.g. an insert at 0 while row 3 is the first fully visible
            // row leaves the scroll position alone.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0 && positionStart == 0) {
                manager.scrollToPosition(0);
            }
        }
    }

    public static final class Phrase implements ListModel {
        private final String text;
        private final int id;
        private final long stableId;

        /**
         * Compares text only, so two phrases with the same text but different ids count as the
         * same item, while equals also compares ids.
         */
        @Override
        public boolean isSameItem(Object other) {
            if(other instanceof Phrase) {
                Phrase otherPhrase = (Phrase)other;
                return Intrinsics.areEqual(this.text, otherPhrase.text);
            }else{
                return false;
            }
        }

        @Override
        public long getStableId() {
            return this.stableId;
        }

        public Phrase(String text, int id) {
            this.text = text;
            this.id = id;
            // The stable id is the int id widened to long.
            this.stableId = (long)id;
        }

        public final String getText() {
            return this.text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Phrase)) {
                return false;
            }
            Phrase otherPhrase = (Phrase)o;
            if (!Intrinsics.areEqual(this.text, otherPhrase.text)) {
                return false;
            }
            return this.id == otherPhrase.id;
        }

        @Override
        public int hashCode() {
            // Combines the text hash and the id, the same fields equals compares, so equal phrases
            // hash equally.
            return this.text.hashCode() * 31 + this.id;
        }

        @Override
        public String toString() {
            return "FraseModel(text=" + this.text + ", id=" + this.id + ")";
        }
    }
}
