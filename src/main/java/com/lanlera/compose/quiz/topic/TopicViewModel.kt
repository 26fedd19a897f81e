package com.lanlera.compose.quiz.topic

import androidx.lifecycle.ViewModel
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.signinsignup.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TopicViewModel(
    private val topicRepository: TopicRepository
) : ViewModel() {
    private val _isRefreshing = MutableStateFlow(false)
    /**
     * Starts as an empty Success, so collectors see an empty list rather than an error before the
     * first fetch.
     */
    private val _topics = MutableStateFlow<Result<List<Topic>>>(Result.Success(emptyList()))
    val topics: StateFlow<Result<List<Topic>>> = _topics

    /**
     * Publishes the result to topics and also returns it. A null categoryId is passed through
     * unchanged.
     */
    suspend fun fetchTopics(categoryId: String?): Result<List<Topic>> {
        // Set refreshing true
        _isRefreshing.value = true

        // Relies on UserRepository being initialized, which TopicViewModelFactory does before
        // creating this model.
        val userId = UserRepository.getUserId()
        // Call fetchTopicsByCategoryId to get the result
        val result = topicRepository.fetchTopicsByCategoryId(categoryId, userId)

        // Update _topics based on the result of fetchTopicsByCategoryId
        _topics.value = result

        // Set refreshing false after the data is fetched
        _isRefreshing.value = false
        return result
    }
}
