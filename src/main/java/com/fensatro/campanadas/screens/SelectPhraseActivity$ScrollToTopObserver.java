package com.fensatro.campanadas.screens;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Scrolls back to the top when an item is inserted at the start while the top is visible.
public final class SelectPhraseActivity$ScrollToTopObserver extends RecyclerView.AdapterDataObserver {
    final SelectPhraseActivity activity;

    SelectPhraseActivity$ScrollToTopObserver(SelectPhraseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        RecyclerView recyclerView = SelectPhraseActivity.accessRecyclerView(activity);
        LinearLayoutManager manager = (LinearLayoutManager) (recyclerView != null ? recyclerView.getLayoutManager() : null);
        if (manager == null) {
            return;
        }
        // Only scrolls when the insert is at position 0 and the first item was already fully
        // visible, so a user scrolled down is not moved.
        if (manager.findFirstCompletelyVisibleItemPosition() == 0 && positionStart == 0) {
            manager.scrollToPosition(0);
        }
    }
}
