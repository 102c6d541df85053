/*
 * Keeps at most 30 history records, newest first, and saves the whole container through
 * PreferenceUtil after each accepted add. Records with an empty callId are turned away by add,
 * contain and loadByCallID. Lookups return the first record with a matching callId.
 */
package com.pelmeto.persist

import com.pelmeto.util.PreferenceUtil

class HistoryEventPIContainer {

    private val maxSizeOfHistory: Int = 30
    private var historyEventList: ArrayList<HistoryEventPI> = ArrayList()

    /**
     * Does nothing up to 30 entries; above that it sorts by creationTime, newest first, and cuts
     * from index 30 on. For example, 31 entries leave 30, with the oldest removed.
     */
    private fun removeOldestHistory() {
        if (historyEventList.size <= maxSizeOfHistory) {
            return
        }

        if (historyEventList.size > 1) {
            historyEventList.sortByDescending { it.creationTime }
        }

        while (historyEventList.size > maxSizeOfHistory) {
            historyEventList.removeAt(maxSizeOfHistory)
        }
    }

    fun addHistoryEvent(historyEventPI: HistoryEventPI) {
        if (historyEventPI.callId.isNotEmpty()) {
            // Inserting at index 0 keeps new records first without a sort while the list is under
            // the limit.
            historyEventList.add(0, historyEventPI)
            removeOldestHistory()
            PreferenceUtil.saveHistoryEventPIContainer(this)
        }
    }

    fun contain(historyEventPI: HistoryEventPI): Boolean {
        if (historyEventPI.callId.isNotEmpty()) {
            for (item in historyEventList) {
                if (item.callId == historyEventPI.callId) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Gives back the stored record with the same callId, or else the argument itself, so the
     * result is never null.
     */
    fun loadByCallID(historyEventPI: HistoryEventPI): HistoryEventPI {
        if (historyEventPI.callId.isNotEmpty()) {
            for (item in historyEventList) {
                if (item.callId == historyEventPI.callId) {
                    return item
                }
            }
        }
        return historyEventPI
    }

    fun updateByCallID(historyEventPI: HistoryEventPI) {
        // Only replaces: an unknown callId adds nothing. The new record goes through
        // addHistoryEvent, so it moves to the front, can trigger trimming, and is saved.
        val existing = historyEventList.firstOrNull { it.callId == historyEventPI.callId }
        if (existing != null && historyEventList.remove(existing)) {
            addHistoryEvent(historyEventPI)
        }
    }

    companion object {
        /**
         * Reads back what addHistoryEvent saves through PreferenceUtil.
         */
        fun retrieveFromPreference(): HistoryEventPIContainer {
            return PreferenceUtil.getHistoryEventPIContainer()
        }

    }
}
