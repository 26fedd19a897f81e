/*
 * Decides whether to ask for a battery-optimisation exemption and opens the system request for it.
 * shouldShowPrompt is true only while the app is not exempt and the flag stored in
 * PermissionPrompts is unset, so it keeps returning true until markPromptShown is called.
 */
package com.lanlera.compose.quiz.permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Battery optimisation can delay the re-lock alarm; the app asks once to be exempted. */
object BatteryOptimizationHelper {
    private const val PROMPT_KEY = "battery_prompt_shown"

    fun isExempt(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    fun shouldShowPrompt(context: Context): Boolean =
        !isExempt(context) && !PermissionPrompts.wasShown(context, PROMPT_KEY)

    fun markPromptShown(context: Context) = PermissionPrompts.markShown(context, PROMPT_KEY)

    fun requestExemption(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
        // application context.
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
