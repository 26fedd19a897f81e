/*
 * Shows the shared permission dialog that asks the user to open autostart settings, with the app
 * name in the message.
 */
package com.lanlera.compose.quiz.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioPermissionDialog

@Composable
fun AutostartPermissionDialog(onOpenSettings: () -> Unit) {
    // The message is resolved here with the app name as its format argument, while the title and
    // button label go in as resource ids.
    LumioPermissionDialog(
        titleRes = R.string.autostart_permission_title,
        message = stringResource(R.string.autostart_permission_message, stringResource(R.string.app_name)),
        confirmRes = R.string.autostart_open_settings,
        onConfirm = onOpenSettings
    )
}
