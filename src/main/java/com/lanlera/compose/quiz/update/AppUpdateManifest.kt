package com.lanlera.compose.quiz.update

import kotlinx.serialization.Serializable

/**
 * Shape of the JSON hosted at the manifest URL. `version`, `versionCode` and `url`
 * are required; the other fields fall back to their defaults when absent.
 *
 * Example:
 * ```
 * {
 *   "version": "1.2.0",
 *   "versionCode": 8,
 *   "minSupportedVersionCode": 6,
 *   "minSdk": 29,
 *   "sizeBytes": 18432000,
 *   "sha256": "ab12…",
 *   "url": "https://updates.example/app-v1.2.0.apk",
 *   "releasedAt": "…"
 * }
 * ```
 */
@Serializable
data class AppUpdateManifest(
    /** Human-readable version, e.g. "1.2.0". */
    val version: String,
    /** Android versionCode of the APK at [url]. */
    val versionCode: Long,
    /** Lowest installed versionCode allowed to keep using the app. */
    val minSupportedVersionCode: Long = 0,
    /** Minimum Android SDK the APK requires. 0 = no minimum. */
    val minSdk: Int = 0,
    /** Size of the APK in bytes. */
    val sizeBytes: Long = 0,
    /** SHA-256 of the APK at [url]; empty by default. */
    val sha256: String = "",
    /** Direct download link to the APK file. */
    val url: String,
    /** Release date (informational). */
    val releasedAt: String = "",
)

/**
 * Matches the minSdk default: 0 means the manifest sets no SDK minimum.
 */
private const val NO_MIN_SDK_RESTRICTION = 0

/** True when a device on [sdkInt] can install the APK of this manifest. */
internal fun AppUpdateManifest.supportsSdk(sdkInt: Int): Boolean =
    minSdk == NO_MIN_SDK_RESTRICTION || sdkInt >= minSdk
