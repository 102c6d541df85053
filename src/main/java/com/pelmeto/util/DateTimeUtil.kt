/*
 * Formats a Date as day/month/year and 24-hour time text.
 */
package com.pelmeto.util

import java.text.SimpleDateFormat
import java.util.Date

class DateTimeUtil {

    companion object {

        const val format = "dd/MM/yyyy, HH:mm"

        fun getFormattedDateTime(date: Date): String = SimpleDateFormat(format).format(date)
    }
}
