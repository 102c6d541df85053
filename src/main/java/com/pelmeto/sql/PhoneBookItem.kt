/*
 * Represents one phone book entry and converts cursor rows into a list of entries in fromCursor.
 * The id, group, name, type, building and zone columns are read for every row. The optional
 * columns are copied only when they are not NULL, so otherwise the fields keep their -1 or
 * empty-string defaults. Whether a row reaches the result also depends on the SipHelper data,
 * which is fetched again for each row.
 */
package com.pelmeto.sql

import android.database.Cursor
import android.util.Log
import com.pelmeto.helper.SipHelper

class PhoneBookItem {

    /**
     * In numeric fields filled from optional columns, -1 marks a NULL column. The id, gid, mid,
     * zone and building fields are overwritten for every row.
     */
    var id = -1
    var gid = -1
    var mid = -1
    var type = ""
    var name = ""
    var name2 = ""
    var nameExt = ""
    var zone = -1
    var intern = -1
    var stairn = -1
    var building = -1
    var auto = -1
    var gate = -1
    var gate2 = -1
    var light = -1
    var enable = -1
    var note: String? = null

    override fun toString(): String {
        var string = ""
        string += "id=$id, "
        string += "gid=$gid, "
        string += "mid=$mid, "
        string += "type='$type', "
        string += "name='$name', "
        string += "zone=$zone, "
        string += "intern=$intern, "
        string += "stairn=$stairn, "
        string += "building=$building, "
        string += "auto=$auto, "
        string += "gate=$gate, "
        string += "gate2=$gate2, "
        string += "light=$light, "
        string += "enable=$enable, "
        string += "note=$note"
        return "${this::class.java.simpleName}($string)"
    }

    override fun equals(other: Any?): Boolean {
        // Equality here and the hash below both rest on the id alone, so entries that differ only
        // in other fields are treated as the same entry.
        return if (other == null || other !is PhoneBookItem) false else other.id == id
    }

    override fun hashCode(): Int {
        return id
    }

    companion object {
        fun fromCursor(cur: Cursor?): List<PhoneBookItem>? {
            if (cur == null || cur.isClosed) {
                Log.w("Pelmeto", "${PhoneBookItem::class.java.simpleName}: invalid cursor")
                return null
            }

            val items = ArrayList<PhoneBookItem>()
            var item: PhoneBookItem
            cur.moveToFirst()
            while (!cur.isBeforeFirst && !cur.isAfterLast) {
                item = PhoneBookItem()
                item.id = cur.getInt(cur.getColumnIndex("ID"))
                item.gid = cur.getInt(cur.getColumnIndex("GID"))
                item.mid = cur.getInt(cur.getColumnIndex("MID"))
                item.name = cur.getString(cur.getColumnIndex("NAME"))
                item.type = cur.getString(cur.getColumnIndex("TYPE"))
                item.building = cur.getInt(cur.getColumnIndex("BU"))
                item.zone = cur.getInt(cur.getColumnIndex("ZONE"))
                // Each optional column is checked with isNull first. Reading a NULL with getInt
                // would give 0, which could not be told apart from a real zero.
                if (!cur.isNull(cur.getColumnIndex("NAME_2"))) item.name2 = cur.getString(cur.getColumnIndex("NAME_2"))
                if (!cur.isNull(cur.getColumnIndex("NAME_EXT"))) item.nameExt = cur.getString(cur.getColumnIndex("NAME_EXT"))
                if (!cur.isNull(cur.getColumnIndex("ST"))) item.stairn = cur.getInt(cur.getColumnIndex("ST"))
                if (!cur.isNull(cur.getColumnIndex("INT"))) item.intern = cur.getInt(cur.getColumnIndex("INT"))
                if (!cur.isNull(cur.getColumnIndex("AUTO"))) item.auto = cur.getInt(cur.getColumnIndex("AUTO"))
                if (!cur.isNull(cur.getColumnIndex("GATE"))) item.gate = cur.getInt(cur.getColumnIndex("GATE"))
                if (!cur.isNull(cur.getColumnIndex("GATE_2"))) item.gate2 = cur.getInt(cur.getColumnIndex("GATE_2"))
                if (!cur.isNull(cur.getColumnIndex("LIGHT"))) item.light = cur.getInt(cur.getColumnIndex("LIGHT"))
                if (!cur.isNull(cur.getColumnIndex("ENABLE"))) item.enable = cur.getInt(cur.getColumnIndex("ENABLE"))
                if (!cur.isNull(cur.getColumnIndex("NOTE"))) item.note = cur.getString(cur.getColumnIndex("NOTE"))
                // The cursor advances whether or not the item is kept, so a filtered-out row is
                // skipped rather than retried.
                cur.moveToNext()
                // On 2-wire version 2 systems only entries with enable == 1 are listed
                val data =  SipHelper.sipData_v2()
                // When no SIP data is available the entry is kept. On the two-wire version 2
                // system, an entry whose ENABLE was NULL keeps enable at -1 and is dropped, and so
                // is one with 0.
                if (data != null && data.is2FiliVersione2){
                    if (item.enable == 1)items.add(item)
                }else{items.add(item)}


            }
            return items
        }
    }
}
