/*
 * Holds one actuator row and turns database cursor rows into a list of them through the
 * companion's fromCursor, which reads the ID, NAME, GID_PE, MSG, DTMF and ICON columns of each
 * row. The stored icon type then picks the drawable for the actuator's button, either by resource
 * name or, on the deprecated path, by compiled resource id.
 */
package com.pelmeto.sql

import android.database.Cursor
import android.util.Log
import com.pelmeto.R

class ActuatorItem {

    var id = 0
    var targaGroupId = 0
    var iconType: String? = null
    var name: String? = null
    var message: String? = null
    var dtmf: String? = null

    override fun toString(): String {
        var string = ""
        string += "id=$id, "
        string += "targaGroupId=$targaGroupId, "
        string += "iconType=$iconType, "
        string += "name=$name, "
        string += "message=$message, "
        string += "dtmf=$dtmf"
        return "${this::class.java.simpleName}($string)"
    }

    override fun equals(other: Any?): Boolean {
        // Identity is the id alone, so two items with the same id but different names or codes
        // compare equal.
        return if (other == null || other !is ActuatorItem) false else other.id == id
    }

    fun getButtonIconResourceName(): String {
        // Matching is exact and case-sensitive against the companion constants, so a null or
        // unknown type such as "door" gets the empty name.
        return when (iconType) {
            ICON_TYPE_DOOR -> "ic_func_key"
            ICON_TYPE_LIGHT -> "ic_func_light"
            ICON_TYPE_SWITCH -> "ic_func_switch"
            else -> ""
        }
    }

    @Deprecated("Please use getButtonIconResourceName(..) instead")
    fun getButtonIconResource(): Int {
        // Maps the same three types to the same drawables as the name-based lookup, and returns 0
        // when no icon applies.
        return when (iconType) {
            ICON_TYPE_DOOR -> R.drawable.ic_func_key
            ICON_TYPE_LIGHT -> R.drawable.ic_func_light
            ICON_TYPE_SWITCH -> R.drawable.ic_func_switch
            else -> 0
        }
    }

    companion object {
        val ICON_TYPE_DOOR = "DOOR"
        val ICON_TYPE_LIGHT = "LIGHT"
        val ICON_TYPE_SWITCH = "SWITCH"

        fun fromCursor(cur: Cursor?): List<ActuatorItem>? {
            if (cur == null || cur.isClosed) {
                Log.w("Pelmeto", "${ActuatorItem::class.java.simpleName}: invalid cursor")
                return null
            }

            val items = ArrayList<ActuatorItem>()
            var item: ActuatorItem
            cur.moveToFirst()
            // On an empty cursor moveToFirst finds no row, so the loop never runs and an empty
            // list is returned, unlike the null for a missing or closed cursor.
            while (!cur.isBeforeFirst && !cur.isAfterLast) {
                item = ActuatorItem()
                item.id = cur.getInt(cur.getColumnIndex("ID"))
                item.name = cur.getString(cur.getColumnIndex("NAME"))
                item.targaGroupId = cur.getInt(cur.getColumnIndex("GID_PE"))
                item.message = cur.getString(cur.getColumnIndex("MSG"))
                item.dtmf = cur.getString(cur.getColumnIndex("DTMF"))
                item.iconType = cur.getString(cur.getColumnIndex("ICON"))
                cur.moveToNext()

                items.add(item)
            }
            return items
        }
    }
}
