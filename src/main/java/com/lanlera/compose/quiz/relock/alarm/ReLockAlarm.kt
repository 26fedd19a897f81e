package com.lanlera.compose.quiz.relock.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.lanlera.compose.quiz.MainActivity

/**
 * Schedules and cancels wall-clock re-lock alarms.
 *
 * Uses `setAlarmClock` when exact alarms are allowed, with a `setAndAllowWhileIdle` fallback,
 * and [PendingIntent.FLAG_IMMUTABLE] pending intents.
 *
 * @param context Context used to access system alarm services.
 */
class ReLockAlarm(private val context: Context) : AlarmController {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun arm(triggerAtMillis: Long) {
        val operation = operationIntent()
        // On Android 12+ setAlarmClock throws a SecurityException without exact-alarm permission,
        // so it is only used when this returns true.
        if (canScheduleExactAlarms()) {
            // The show intent is what the system opens when the user taps the pending alarm-clock
            // entry.
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent()),
                operation,
            )
        } else {
            // This fallback is inexact and may fire later than triggerAtMillis. RTC_WAKEUP keeps
            // it on wall-clock time and wakes the device.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                operation,
            )
        }
    }

    override fun cancel() {
        // This matches only if operationIntent() builds an equivalent PendingIntent (same request
        // code and component) to the one used when arming. Because every arm reuses that intent, a
        // new arm replaces the previous alarm, and at most one is pending.
        alarmManager.cancel(operationIntent())
    }

    /**
     * Whether exact-alarm scheduling is allowed.
     *
     * @return `true` on pre-Android-12 devices and whenever the SCHEDULE_EXACT_ALARM
     * permission/policy is currently granted; `false` on Android 12+ devices where the
     * permission is not granted.
     */
    private fun canScheduleExactAlarms(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            alarmManager.canScheduleExactAlarms()

    /**
     * Creates a PendingIntent for the re-lock broadcast receiver.
     *
     * @return A [PendingIntent] associated with [RELOCK_REQUEST_CODE], [ReLockReceiver], and
     *   immutable mutability flags; safe to reuse for both alarm arming and cancellation.
     */
    private fun operationIntent(): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            RELOCK_REQUEST_CODE,
            Intent(context, ReLockReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * Creates a PendingIntent for displaying the app's main activity.
     *
     * @return A [PendingIntent] that brings [MainActivity] to front when triggered.
     */
    private fun showIntent(): PendingIntent =
        PendingIntent.getActivity(
            context,
            SHOW_REQUEST_CODE,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * Request codes must not change between arm and cancel, or cancel will not find the alarm
     * armed earlier.
     */
    companion object {
        /** Stable request code for the re-lock operation PendingIntent. */
        private const val RELOCK_REQUEST_CODE = 4040

        /** Stable request code for the show-app PendingIntent. */
        private const val SHOW_REQUEST_CODE = 4041
    }
}
