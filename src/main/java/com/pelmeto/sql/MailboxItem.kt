/*
 * Models one mailbox message row and builds a list of them from a cursor in fromCursor, reading
 * the id, caller id, original time, mailbox, file number and read flag of each row. The flag
 * string then drives isRead.
 */
package com.pelmeto.sql

import android.database.Cursor
import android.util.Log

class MailboxItem {

    var id: Int = 0
    var callerId: Int = 0
    var origTime: Long = 0
    var mailbox: Int = 0
    var filename: Int = 0
    /**
     * New items start unread until a cursor row supplies its FLAG value.
     */
    var flag: String = FLAG_UNREAD

    val isRead: Boolean
        get() {
            // Only the exact string "R" counts as read, so "U" or any other flag value reads as
            // unread.
            return flag == FLAG_READ
        }

    override fun toString(): String {
        var string = ""
        string += "id=$id, "
        string += "callerId=$callerId, "
        string += "origTime=$origTime, "
        string += "mailbox=$mailbox, "
        string += "filename=$filename, "
        string += "flag=$flag"
        return "${this::class.java.simpleName}($string)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, an instance of a subclass never equals a plain
        // MailboxItem, even when the ids match.
        if (javaClass != other?.javaClass) return false
        return id == (other as MailboxItem).id

    }

    override fun hashCode(): Int {
        // Returning the id keeps hashing consistent with equals, which also compares only the id.
        return id
    }

    companion object {
        val FLAG_UNREAD = "U"
        val FLAG_READ = "R"

        fun fromCursor(cur: Cursor?): List<MailboxItem>? {
            if (cur == null || cur.isClosed) {
                Log.w("Pelmeto", "${MailboxItem::class.java.simpleName}: invalid cursor")
                return null
            }

            val items = ArrayList<MailboxItem>()
            var item: MailboxItem
            cur.moveToFirst()
            // With no rows, moveToFirst finds none and the loop is skipped, so the caller gets an
            // empty list rather than null.
            while (!cur.isBeforeFirst && !cur.isAfterLast) {
                item = MailboxItem()
                val id = cur.getColumnIndex("ID")
                item.id = cur.getInt(id)
                val callerID = cur.getColumnIndex("CALLERID")
                item.callerId = cur.getInt(callerID)
                val origTime = cur.getColumnIndex("ORIGTIME")
                item.origTime = cur.getLong(origTime)
                val mailbox = cur.getColumnIndex("IDMAILBOX")
                item.mailbox = cur.getInt(mailbox)
                val filename = cur.getColumnIndex("FILENAME")
                item.filename = cur.getInt(filename)
                val flag = cur.getColumnIndex("FLAG")
                item.flag = cur.getString(flag)
                cur.moveToNext()

                items.add(item)
            }
            return items
        }
    }
}
