package com.pelmeto.inbox;

import java.util.List;

/**
 * Adds or removes differences from previously filtered list. Decouples Inbox and smart updates code. Not a typical Diff algorithm.
 */
class InboxFilterSequenceDiff {
    private InboxAdapter mAdapter;
    private SequenceDiffCallbacks mCallbacks;

    InboxFilterSequenceDiff(InboxAdapter adapter, SequenceDiffCallbacks callbacks) {
        mAdapter = adapter;
        mCallbacks = callbacks;
    }

    void makeObjectListDiff(List<InboxItem> newList, List<InboxItem> currentList) {
        // The diff is skipped when sizes match and every position holds the same class.
        if (!shouldUpdateSequences(newList, currentList)) {
            return;
        }

        if (newList.size() > currentList.size()) {
            // Index i in newList is used as the insert position. Inserts go in ascending order,
            // which assumes kept items stay in their relative order.
            for (int i = 0; i < newList.size(); i++) {
                // if the newList item was not present in old list
                if (!currentList.contains(newList.get(i))) {
                    // add the new item
                    mAdapter.addItemAt(newList.get(i), i);
                }
            }
        } else if (newList.size() < currentList.size()) {
            // Removal is by equals(). It iterates the caller's list, which is not mutated here.
            for (int i = 0; i < currentList.size(); i++) {
                // if the old item was not present in newList
                if (!newList.contains(currentList.get(i))) {
                    // remove the old item
                    mAdapter.removeItem(currentList.get(i));
                }
            }
        }

        // Fires whenever the sizes differ or any position changed class, even if no add or remove
        // ran. For example, sizes equal but classes differ at one index.
        if (mCallbacks != null) {
            mCallbacks.diffOperationsCompleted(this);
        }
    }

    private boolean shouldUpdateSequences(List<InboxItem> newList, List<InboxItem> currentList) {
        boolean result = newList.size() != currentList.size();
        if (newList.size() == currentList.size()) {
            for (int i = 0; i < currentList.size(); i ++) {
                // Compares only runtime classes, so same-class items with different content count
                // as unchanged.
                if (!newList.get(i).getClass().equals(currentList.get(i).getClass())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    interface SequenceDiffCallbacks {
        void diffOperationsCompleted(InboxFilterSequenceDiff inboxFilterSequenceDiff);
    }
}
