/*
 * Restores re-lock after a reboot or app update by running the scheduler's reconciliation, which
 * re-arms a future target or pause end or shows an overdue overlay.
 */
package com.lanlera.compose.quiz.relock.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanlera.compose.quiz.relock.ReLockScheduler

/** Re-arms/reconciles the re-lock alarm after reboot or package update. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            return
        }
        // Reconciliation is idempotent, so handling both broadcasts is harmless.
        ReLockScheduler(context).reconcilePendingReLock()
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
