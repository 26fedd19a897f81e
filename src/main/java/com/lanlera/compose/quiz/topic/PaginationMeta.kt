/*
 * Serializable page marker pairing an optional cursor with a hasMore flag.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.Serializable

/**
 * When decoding, hasMore must be present, but a missing nextCursor becomes null.
 */
@Serializable
data class PaginationMeta(
    val nextCursor: String? = null,
    val hasMore: Boolean,
)
