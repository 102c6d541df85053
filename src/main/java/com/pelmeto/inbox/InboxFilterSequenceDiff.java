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
        // The diff is skipped when sizes match and every position holds an equal item of the same class.
        if (!shouldUpdateSequences(newList, currentList)) {
            return;
        }

        // Removal is by equals(). It iterates the caller's list, which is not mutated here.
        for (int i = 0; i < currentList.size(); i++) {
            // if the old item was not present in newList
            if (!newList.contains(currentList.get(i))) {
                // remove the old item
                mAdapter.removeItem(currentList.get(i));
            }
        }
        // Index i in newList is used as the insert position. Inserts go in ascending order,
        // which assumes kept items stay in their relative order.
        for (int i = 0; i < newList.size(); i++) {
            // if the newList item was not present in old list
            if (!currentList.contains(newList.get(i))) {
                // add the new item
                mAdapter.addItemAt(newList.get(i), i);
            }
        }

        // Fires whenever the sizes differ or any position holds another item.
        if (mCallbacks != null) {
            mCallbacks.diffOperationsCompleted(this);
        }
    }

    private boolean shouldUpdateSequences(List<InboxItem> newList, List<InboxItem> currentList) {
        boolean result = newList.size() != currentList.size();
        if (newList.size() == currentList.size()) {
            for (int i = 0; i < currentList.size(); i ++) {
                // Compares runtime classes and equals(), the same test the diff uses to find items.
                if (!newList.get(i).getClass().equals(currentList.get(i).getClass())
                        || !newList.get(i).equals(currentList.get(i))) {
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
