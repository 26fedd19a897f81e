@file:JvmName("AppUpdateManifestKt")

package com.lanlera.compose.quiz.update

/**
 * Matches the minSdk default: 0 means the manifest sets no SDK minimum.
 */
private const val NO_MIN_SDK_RESTRICTION = 0

/** True when a device on [sdkInt] can install the APK of this manifest. */
internal fun AppUpdateManifest.supportsSdk(sdkInt: Int): Boolean =
    minSdk == NO_MIN_SDK_RESTRICTION || sdkInt >= minSdk
