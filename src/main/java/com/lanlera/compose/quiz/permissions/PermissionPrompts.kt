/*
 * Keeps one boolean per prompt key in private shared preferences. A key that was never written
 * reads as false, and markShown only ever sets true, so nothing here resets a prompt.
 */
package com.lanlera.compose.quiz.permissions

import android.content.Context

/** Remembers which one-time permission prompts were already shown. */
internal object PermissionPrompts {
    private const val PREFS_NAME = "permission_prompts"

    fun wasShown(context: Context, key: String): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false)

    fun markShown(context: Context, key: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply()
    }
}
