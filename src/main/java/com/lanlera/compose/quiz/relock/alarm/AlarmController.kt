package com.lanlera.compose.quiz.relock.alarm

/**
 * Arms and disarms the re-lock wall-clock alarm.
 */
interface AlarmController {
    /**
     * Arms the alarm for the given wall-clock time.
     *
     * @param triggerAtMillis The wall-clock time to trigger the alarm.
     */
    fun arm(triggerAtMillis: Long)

    /**
     * Cancels any pending alarm set by [arm].
     */
    fun cancel()
}
