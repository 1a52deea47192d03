package com.microblink.identityverification.result.resultentry

import com.microblink.identityverification.result.api.SimpleDate
import com.microblink.results.date.Date
import java.util.Calendar

/**
 * Day, month and year are copied as they stand, with no month offset, unlike currentDate.
 */
fun Date.toSimpleDate(): SimpleDate = SimpleDate(this.day, this.month, this.year)

fun Calendar.currentDate(): SimpleDate {
    return SimpleDate(
        this.get(Calendar.DAY_OF_MONTH),
        this.get(Calendar.MONTH) + 1, // +1 because Calendar months are 0-based, and SimpleDate months are 1-based
        this.get(Calendar.YEAR)
    )
}
