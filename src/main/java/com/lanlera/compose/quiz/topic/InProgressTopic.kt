/*
 * Holds one in-progress topic's titles, difficulty, status, phase, round and progress as data.
 */
package com.lanlera.compose.quiz.topic

import com.lanlera.compose.quiz.signinsignup.CategoryDifficulty
import kotlinx.serialization.Serializable

/**
 * Compiles only if CategoryDifficulty and TopicProgress also have kotlinx serializers.
 */
@Serializable
data class InProgressTopic
(
    val topicId: String,
    val topicTitle: String,
    val categoryTitle: String,
    val categoryDifficulty: CategoryDifficulty,
    val status: String,
    val phase: String,
    val round: Int,
    val progress: TopicProgress,
)
