/*
 * Holds the "Inbox" log tag shared by inbox classes such as InboxAdapter.
 */
package com.pelmeto.inbox;

public class InboxConstants {
    static final String TAG = "Inbox";
}
