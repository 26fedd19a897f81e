package com.lanlera.compose.quiz.topic

sealed interface TopicCardState {
    data class InProgress(val current: Int, val total: Int) : TopicCardState {
        init {
            // Keeps fraction from dividing by zero; current is unchecked, so 3 of 2 gives 1.5.
            require(total > 0) { "total must be > 0" }
        }

        val fraction: Float get() = current.toFloat() / total
    }
    data class Completed(val totalPoints: Int, val totalTime: String) : TopicCardState
    data object Disabled : TopicCardState
}
