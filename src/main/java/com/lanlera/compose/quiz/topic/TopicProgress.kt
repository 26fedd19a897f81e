/*
 * Holds a serializable progress count with a derived completion ratio.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.Serializable

@Serializable
data class TopicProgress(
    val current: Int,
    val total: Int,
){
    /**
     * Computed each access and not serialized; 3 of 4 gives 0.75, and a total of zero or less
     * gives 0.
     */
    val percentage: Float
        get() = if (total > 0) current.toFloat() / total else 0f
}
