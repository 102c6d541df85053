package com.pelmeto.inbox

import androidx.core.app.NotificationCompat

/**
 * Inbox layout for notifications.
 * CountLine count the lines added to the notification.
**/
class InboxStylePelmeto : NotificationCompat.InboxStyle() {
    private var mNumberOfLines: Int = 0

    override fun addLine(cs: CharSequence?): NotificationCompat.InboxStyle {
        // Counted before super runs, so calls passing null are counted too.
        mNumberOfLines++
        return super.addLine(cs)
    }

    fun countLine(): Int {
        return mNumberOfLines
    }
}
