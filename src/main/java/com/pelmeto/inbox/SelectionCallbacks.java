package com.pelmeto.inbox;

/**
 * Interface that defines callbacks used by the list item selection.
 */
public interface SelectionCallbacks {

    /**
     * Called when an item at the given position is selected.
     *
     * @param pos the position of the selected item.
     */
    void onItemSelected(int itemId, int pos);
}
