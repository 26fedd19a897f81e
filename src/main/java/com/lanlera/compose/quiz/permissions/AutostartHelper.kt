package com.lanlera.compose.quiz.permissions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Some manufacturers stop apps from starting after a reboot unless the user allows it in their
 * own autostart screen; on those devices the app asks once and links to that screen.
 */
object AutostartHelper {
    private const val PROMPT_KEY = "autostart_prompt_shown"

    private val autostartScreens = mapOf(
        "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
    )

    fun isCandidate(): Boolean = Build.MANUFACTURER.lowercase() in autostartScreens

    fun shouldShowPrompt(context: Context): Boolean =
        isCandidate() && !PermissionPrompts.wasShown(context, PROMPT_KEY)

    fun markPromptShown(context: Context) = PermissionPrompts.markShown(context, PROMPT_KEY)

    /** The manufacturer's autostart screen, or the app's details when it can't be opened. */
    fun openSettings(context: Context) {
        val screen = autostartScreens[Build.MANUFACTURER.lowercase()]
        try {
            context.startActivity(Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
