/*
 * Checks how Metadata.copy picks fields by a bit mask, and how ItemDiffCallback compares
 * ListModels.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.diff.ItemDiffCallback;
import app.holder.AnimationMetadata;
import app.holder.Metadata;
import app.holder.SelectionMetadata;
import app.holder.SwipeMetadata;
import app.interaction.Swipe;
import app.model.ListModel;

import com.fensatro.campanadas.screens.SelectPhraseActivity.Phrase;

import org.junit.Test;

public class ListLibraryTest {

    @Test
    public void copyKeepsTheMaskedValuesAndTakesTheOthers() {
        AnimationMetadata animating = () -> true;
        SelectionMetadata selectable = () -> true;
        SwipeMetadata swipe = () -> Swipe.Direction.None;
        Metadata original = new Metadata(3, true, animating, selectable, null);

        // Each set mask bit keeps the original's field. 15 keeps the first four fields, so only
        // the swipe comes from the arguments.
        Metadata kept = Metadata.copy(original, 0, false, null, null, swipe, 15, null);
        assertEquals(new Metadata(3, true, animating, selectable, swipe), kept);
        assertTrue(kept.isAnimating() && kept.isSelectable());

        // With only 0x10 set, the first four fields come from the arguments, and the swipe stays
        // the original's null.
        Metadata taken = Metadata.copy(original, 7, false, null, null, null, 0x10, null);
        assertEquals(new Metadata(7, false, null, null, null), taken);
        assertFalse(taken.isAnimating() || taken.isSelectable());
        // Null swipe metadata reads as direction None.
        assertEquals(Swipe.Direction.None, taken.getSwipeDirection());
    }

    @Test
    public void diffMatchesItemsByStableIdAndContentByText() {
        ItemDiffCallback diff = new ItemDiffCallback();
        Phrase first = new Phrase("Salud", 1);
        // Same stable id with different text is the same item with changed content, so DiffUtil
        // reports a change, not a removal and an insertion.
        assertTrue(diff.areItemsTheSame(first, new Phrase("Amor", 1)));
        assertFalse(diff.areContentsTheSame(first, new Phrase("Amor", 1)));
        // Different ids with equal text are different items, even though their content compares
        // equal.
        assertFalse(diff.areItemsTheSame(first, new Phrase("Salud", 2)));
        assertTrue(diff.areContentsTheSame(first, new Phrase("Salud", 2)));

        // A model of another class never matches, even with the same id and accepted content.
        ListModel other = new ListModel() {
            @Override
            public boolean isSameItem(Object o) {
                return true;
            }

            @Override
            public long getStableId() {
                return 1;
            }
        };
        assertFalse(diff.areItemsTheSame(other, first));
        assertFalse(diff.areContentsTheSame(other, first));
    }
}
