/*
 * Asks for the notification-posting runtime permission from an activity, only on Android 13 or
 * later and only when it is not yet granted.
 */
package com.lanlera.compose.quiz.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request code 2 tags this request when its result reaches the activity's
 * onRequestPermissionsResult.
 */
private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 2

/**
 * Requests POST_NOTIFICATIONS on API 33+ if not already granted.
 * No-op on API < 33.
 */
fun requestNotificationPermissionIfNeeded(activity: Activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val permission = Manifest.permission.POST_NOTIFICATIONS
    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        // The request is asynchronous, so the user's answer arrives at the activity rather than
        // being returned here.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), NOTIFICATION_PERMISSION_REQUEST_CODE)
    }
}
