/*
 * Reorderable variant of PelmetoButtonAdapter. Enabling drag support makes the base adapter add a
 * delete icon and the view holder react to long presses, and every move is mirrored into bookmark
 * persistence.
 */
package com.pelmeto.util;

import android.content.Context;

import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;

import java.util.Collections;
import java.util.List;

public class DraggablePelmetoButtonAdapter extends PelmetoButtonAdapter implements ItemTouchHelperAdapter
{
    public DraggablePelmetoButtonAdapter(Context context, List<PelmetoButtonDescriptor> items)
    {
        super(context, items);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item travels one slot at a time, so the items between the two positions keep their
        // order; e.g. moving 0 to 2 in [A,B,C] gives [B,A,C], then [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                swap(i, i+1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                swap(i, i-1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Runs after the list swap, so it reads the items now at pos1 and pos2 and passes each one's
     * original action id with its new position.
     */
    private void swap(int pos1, int pos2){
        PelmetoButtonDescriptor b1 = getItems().get(pos1);
        int originalActionPosition1 = b1.getOriginalActionId();
        PelmetoButtonDescriptor b2 = getItems().get(pos2);
        int originalActionPosition2 = b2.getOriginalActionId();

        BookmarkManager.getInstance().swapBookmarksInPersistence(originalActionPosition1, pos1, originalActionPosition2, pos2);
    }


    @Override
    public boolean isDragModeSupported()
    {
        return true;
    }
}
