/*
 * Describes an update check's outcome: no update, an optional or mandatory update with its
 * download URL, or a failure with its cause.
 */
package com.lanlera.compose.quiz.update

internal sealed interface UpdateCheckResult {
    data object UpToDate : UpdateCheckResult

    data class OptionalUpdate(val downloadUrl: String) : UpdateCheckResult

    data class MandatoryUpdate(val downloadUrl: String) : UpdateCheckResult

    data class Failed(val cause: Throwable) : UpdateCheckResult
}
