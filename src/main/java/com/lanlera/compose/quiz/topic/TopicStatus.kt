/*
 * Holds the status strings that the topic helpers in this package compare against.
 */
package com.lanlera.compose.quiz.topic

object TopicStatus {
    const val ACTIVE = "ACTIVE"
    const val APPROVED = "APPROVED"
    const val FAILED = "FAILED"
    const val BLOCKED = "BLOCKED"
}
