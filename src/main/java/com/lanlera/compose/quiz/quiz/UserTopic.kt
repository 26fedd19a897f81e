/*
 * Holds one user's record for one topic as a serializable value, with timestamps and status kept
 * as plain strings.
 */
package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Because state is a JsonElement, decoding accepts any JSON shape there and leaves its structure
 * unchecked.
 */
@Serializable
data class UserTopic(
    val userId: String,
    val topicId: String,
    val state: JsonElement,
    val status: String,
    val createAt: String,
    val updateAt: String,

    // 锁信息：可选字段，缺省时取默认值
    val isCurrentRelock: Boolean = false,
    val relockNextTopicId: String? = null,
    val relockAllCompleted: Boolean = false,
    val relockRestartTopicId: String? = null,
)
