package com.lanlera.compose.quiz.quiz

/**
 * Outcome of a relock attempt.
 *
 *  - [Success]: a topic was relocked. Carries its topicId.
 *  - [NoTopics]: there was no topic to relock.
 *  - [TransientFailure]: a failure that may succeed on a later attempt, with an optional cause.
 *  - [AuthFailure]: an authentication failure, carrying the response code.
 */
sealed class RelockResult {
    data class Success(val topicId: String) : RelockResult()
    /**
     * A data object has one instance and prints as "NoTopics", so equality checks and logs stay
     * stable.
     */
    data object NoTopics : RelockResult()
    /**
     * Throwable uses identity equality, so two failures are equal only when both causes are null
     * or the same instance.
     */
    data class TransientFailure(val cause: Throwable? = null) : RelockResult()
    data class AuthFailure(val code: Int) : RelockResult()
}
