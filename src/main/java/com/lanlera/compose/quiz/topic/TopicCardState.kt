/*
 * Turns a Topic's raw JSON state into one of three card states. toCardState returns Disabled for a
 * blocked status. A score object means Completed. A phase with a non-empty question list means
 * InProgress. Anything else is Disabled.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

sealed interface TopicCardState {
    data class InProgress(val current: Int, val total: Int) : TopicCardState {
        init {
            require(total > 0) { "total must be > 0" }
        }

        /**
         * For example, current 3 of total 4 gives 0.75; the init check keeps total from being
         * zero.
         */
        val fraction: Float get() = current.toFloat() / total
    }
    data class Completed(val totalPoints: Int, val totalTime: String) : TopicCardState
    data object Disabled : TopicCardState
}

fun Topic.toCardState(): TopicCardState {
    if (status == TopicStatus.BLOCKED) return TopicCardState.Disabled
    val obj = state as? JsonObject ?: return TopicCardState.Disabled

    // A score object wins over any phase data; missing fields fall back to 0 points and "0:00".
    obj["score"]?.jsonObject?.let { score ->
        val totalPoints = score["totalPoints"]?.jsonPrimitive?.intOrNull ?: 0
        val totalTime = score["totalTime"]?.jsonPrimitive?.contentOrNull ?: "0:00"
        return TopicCardState.Completed(totalPoints, totalTime)
    }

    val phase = obj["phase"]?.jsonPrimitive?.contentOrNull ?: return TopicCardState.Disabled
    // In the REVIEW phase, progress is counted against the review queue rather than the full
    // question list.
    val questionCount = if (phase == "REVIEW") {
        obj["reviewQueue"]?.jsonArray?.size ?: 0
    } else {
        obj["questions"]?.jsonArray?.size ?: 0
    }
    // Returning here keeps the InProgress total positive, as its init check requires.
    if (questionCount == 0) return TopicCardState.Disabled

    val current = obj["currentQuestionIndex"]?.jsonPrimitive?.intOrNull ?: 0
    // The index is clamped, so index 7 with 5 questions shows 5 of 5 and a negative index shows 0.
    return TopicCardState.InProgress(current.coerceIn(0, questionCount), questionCount)
}
