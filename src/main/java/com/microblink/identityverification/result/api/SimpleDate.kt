package com.microblink.identityverification.result.api

import android.content.Context
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar

data class SimpleDate(val day: Int, val month: Int, val year: Int) {
    /**
     * Compares year, then month, then day, by difference. For example, 1.3.2020 against 31.1.2020
     * gives 2, so it is later.
     */
    internal operator fun compareTo(other: SimpleDate): Int {
        // most significant is year
        // least significant is day
        when {
            // years are not same
            this.year - other.year != 0 -> return this.year - other.year
            // months are not same
            this.month - other.month != 0 -> return this.month - other.month
            // days are not same
            this.day - other.day != 0 -> return this.day - other.day
            // both are same date
            else -> return 0
        }
    }

    /**
     * @return The SimpleDate represented as {@link Calendar}
     */
    fun toCalendar(): Calendar {
        val cal = GregorianCalendar.getInstance()
        // Clears the time fields so that two calendars for one date are equal.
        cal.clear()
        // Calendar months are zero-based, so month 3 becomes March (2).
        cal.set(year, month - 1, day)
        return cal
    }

    /**
     * Returns a {@link String} representation of the date in the default format
     * for the default locale (medium date format).
     * Returns only the year if day or month isn't set.
     * @param context Context
     */
    fun toDisplayString(
        context: Context,
        dateFormat: DateFormat = android.text.format.DateFormat.getMediumDateFormat(context)
    ): String {
        // A day or month of 0 means only the year is known. For example, SimpleDate(0, 0, 1990)
        // shows as "1990".
        return if (day == 0 || month == 0) {
            year.toString()
        } else {
            dateFormat.format(toCalendar().time)
        }
    }
}
