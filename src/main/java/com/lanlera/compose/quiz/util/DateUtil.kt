/*
 * Gives the start of today in local time as epoch milliseconds; clearing the calendar drops the
 * time of day before the date is set back.
 */
package com.lanlera.compose.quiz.util

import java.util.Calendar

fun getDefaultDateInMillis(): Long {
    val cal = Calendar.getInstance()
    val year = cal.get(Calendar.YEAR)
    val month = cal.get(Calendar.MONTH)
    val day = cal.get(Calendar.DAY_OF_MONTH)
    cal.clear()
    cal.set(year, month, day)
    return cal.timeInMillis
}
