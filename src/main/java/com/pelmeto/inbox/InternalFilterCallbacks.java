package com.pelmeto.inbox;

/**
 * Callbacks of the inbox filter toggles: one per filter (calls, text messages, video messages) and
 * one for no filter. Each loads the matching list into the inbox adapter.
 */
public interface InternalFilterCallbacks {

    void onMessageFilterSelected();

    void onVideoMessageFilterSelected();

    void onCallsFilterSelected();

    void onNoFilterSelected();
}
