package com.pelmeto.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists that can be scrolled back to the top; the delay constant is shared by implementations.
 */
public interface IScroller {
    /***
     * Default delay, in milliseconds, before scrolling to the top of a list.
     */
    int DEFAULT_SCROLL_TO_TOP_DELAY_MILLIS = 750;

    /***
     * Requests a scroll to the top of the list backed by the given adapter.
     * @param rv - adapter of the list to scroll.
     */
    void requestScrollToTop(RecyclerView.Adapter rv);
}
