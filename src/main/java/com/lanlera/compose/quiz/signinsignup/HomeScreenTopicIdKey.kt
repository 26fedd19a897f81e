/*
 * Maps an in-progress topic to its topicId, which fits HomeScreenInProgressKeyLookup's key
 * parameter.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.topic.InProgressTopic

internal val HomeScreenTopicIdKey: (InProgressTopic) -> String = { it.topicId }
