package com.pelmeto.inbox;

import java.util.Date;

/**
 * Wrapper for all items in Inbox. Bridges different data structures. Provides uniform way of getting summary and detail data for an item.
 */
public interface InboxItem {
    /**
     * The video message delete path passes this date's getTime() to the fragment.
     */
    Date getDate();

    <T extends InboxItem> T clone();
}
