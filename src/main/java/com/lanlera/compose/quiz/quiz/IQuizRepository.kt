/*
 * Declares suspending quiz data calls keyed by user and topic: loading a topic's quizzes, reading
 * and saving a user's topic progress as JSON state, recording a score with time, and fetching
 * relock status.
 */
package com.lanlera.compose.quiz.quiz

import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.serialization.json.JsonElement

interface IQuizRepository {
    /**
     * Only this call wraps its value in Result; the topic lookups return a nullable UserTopic.
     */
    suspend fun fetchQuizzesByTopicId(topicId: String): Result<List<Quiz>>
    suspend fun fetchTopicsByUserIdAndTopicId(
        userId: String,
        topicId: String
    ): UserTopic?

    suspend fun saveQuizState(
        userId: String,
        topicId: String,
        state: JsonElement
    ): UserTopic?

    suspend fun saveQuizStateAndScore(
        userId: String,
        topicId: String,
        time: String,
        points: Int,
        state: JsonElement,
    ): UserTopic

    suspend fun fetchRelockCurrentTopic(userId: String): RelockResult
}
