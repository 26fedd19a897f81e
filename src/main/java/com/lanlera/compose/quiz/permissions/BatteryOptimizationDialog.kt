/*
 * Shows the shared permission dialog that asks the user to exempt the app from battery
 * optimization, naming the app.
 */
package com.lanlera.compose.quiz.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioPermissionDialog

@Composable
fun BatteryOptimizationDialog(onRequestPermission: () -> Unit) {
    // The message is resolved here with the app name as its format argument, while the title and
    // button label go in as resource ids.
    LumioPermissionDialog(
        titleRes = R.string.battery_permission_title,
        message = stringResource(R.string.battery_permission_message, stringResource(R.string.app_name)),
        confirmRes = R.string.grant_permission,
        onConfirm = onRequestPermission
    )
}
