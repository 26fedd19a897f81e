package com.lanlera.compose.quiz.networkResult

/**
 * Custom Result sealed class
 */
sealed class Result<out T> {
    data class Success<T>(val data: T) : Result<T>()
    data class Error(
        val message: String,
        val httpCode: Int? = null,
        // Machine-readable error code.
        val errorCode: String? = null,
        // Seconds remaining before the lock expires
        val lockTimeRemainingSeconds: Int? = null,
    ) : Result<Nothing>() {
        /**
         * True only when httpCode is exactly 401; a null httpCode gives false.
         */
        fun isUnauthorized(): Boolean = httpCode == 401
    }
}
