package com.pelmeto.functions;

import com.pelmeto.home.HomeFuncDTO;

import java.util.List;

class FunctionsFilterSequenceDiff {
    private FunctionsAdapter mAdapter;

    FunctionsFilterSequenceDiff(FunctionsAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Removes old items missing from the new list, then inserts new ones at their index: old [A,B]
     * and new [A,C] removes B and inserts C at 1. Matching uses equals.
     */
    void makeObjectListDiff(List<HomeFuncDTO> newList, List<HomeFuncDTO> oldList) {
        // Iterate over old list and remove items missing from new one
        for (int idxOld = 0; idxOld < oldList.size(); idxOld++) {
            if (!newList.contains(oldList.get(idxOld))) {
                mAdapter.removeItem(oldList.get(idxOld));
            }
        }
        // Iterate over new list, check if old list contains each item
        // if not (is added) add it to the adapter list at specified position
        for (int idx = 0; idx < newList.size(); idx++) {
            if (!oldList.contains(newList.get(idx))) {
                mAdapter.addItemAt(newList.get(idx), idx);
            }
        }
    }

}
