/*
 * Binds a topic to a play callback, so invoking it plays that topic's id.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.topic.InProgressTopic

internal class HomeScreenPlayTopicAction(
    private val onPlayTopic: (String) -> Unit,
    private val topic: InProgressTopic,
) : () -> Unit {
    override fun invoke() = onPlayTopic(topic.topicId)
}
