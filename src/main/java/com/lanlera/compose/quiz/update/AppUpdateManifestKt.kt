@file:JvmName("AppUpdateManifestKt")

package com.lanlera.compose.quiz.update

/**
 * Matches the minSdk default: 0 means the manifest sets no SDK minimum.
 */
private const val NO_MIN_SDK_RESTRICTION = 0
