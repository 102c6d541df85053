/*
 * Callback for moving one list item from fromPosition to toPosition.
 */
package com.pelmeto.util;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

}
