/*
 * Describes one camera row and builds a list of them from a cursor, with the caller's flag
 * choosing which column layout fromCursor expects. The two-wire version 2 layout has no endpoint
 * column, so rtspUrl stays null and both SIP ids are read from GID. The other layout reads
 * ENDPOINT, SIP_HID and SIP_LID.
 */
package com.pelmeto.sql

import android.database.Cursor
import android.util.Log

class TVCCItem {

    var id = 0
    var name: String? = null
    var zone = 0
    @Deprecated("This field is deprecated")
    var rtspUrl: String? = null //endpoint
    var sipIdHi = 0
    var sipIdLo = 0

    override fun toString(): String {
        var string = ""
        string += "id=$id, "
        string += "name=$name, "
        string += "zone=$zone, "
        string += "sip_hid=$sipIdHi, "
        string += "sip_lid=$sipIdLo"
        // The deprecated rtspUrl is left out of this text.
        return "${this::class.java.simpleName}($string)"
    }

    override fun equals(other: Any?): Boolean {
        // Equal ids make two items equal regardless of name, zone or SIP ids.
        return if (other == null || other !is TVCCItem) false else other.id == id
    }

    companion object {
        fun fromCursor(cur: Cursor?,is2filiVersione2:Boolean): List<TVCCItem>? {

            if (cur == null || cur.isClosed) {
                Log.w("Pelmeto", "${TVCCItem::class.java.simpleName}: invalid cursor")
                return null
            }

            val items = ArrayList<TVCCItem>()
            var item: TVCCItem
            cur.moveToFirst()
            // An empty cursor skips this loop and returns an empty list, while a null or closed
            // cursor returns null instead.
            while (!cur.isBeforeFirst && !cur.isAfterLast) {
                item = TVCCItem()
                if(is2filiVersione2){
                    item.id = cur.getInt(cur.getColumnIndex("ID"))
                    item.name = cur.getString(cur.getColumnIndex("NAME"))
                    item.zone = cur.getInt(cur.getColumnIndex("ZONE"))
                    item.sipIdHi = cur.getInt(cur.getColumnIndex("GID"))
                    item.sipIdLo = cur.getInt(cur.getColumnIndex("GID"))

                } else{item.id = cur.getInt(cur.getColumnIndex("ID"))
                item.name = cur.getString(cur.getColumnIndex("NAME"))
                item.zone = cur.getInt(cur.getColumnIndex("ZONE"))
                item.rtspUrl = cur.getString(cur.getColumnIndex("ENDPOINT"))
                item.sipIdHi = cur.getInt(cur.getColumnIndex("SIP_HID"))
                item.sipIdLo = cur.getInt(cur.getColumnIndex("SIP_LID"))}

                cur.moveToNext()
                items.add(item)
            }
            return items
        }
    }
}
