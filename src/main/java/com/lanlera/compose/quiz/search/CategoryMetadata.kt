package com.lanlera.compose.quiz.search

import kotlinx.serialization.Serializable

/**
 * Metadata for a category containing additional information beyond the title.
 */
@Serializable
data class CategoryMetadata(
    val id: String,
    val title: String,
    val type: String = "FREE",
    val price: Double? = null,
    val color: String = "#26BAA5",
    val isFavorite: Boolean = false,
    val unlocked: Boolean = true
) {
    /**
     * Returns true if this is a premium category
     */
    fun isPremium(): Boolean = type == "PREMIUM"

    /**
     * Returns true if this is a premium category that is not unlocked
     */
    fun isPremiumLocked(): Boolean = isPremium() && !unlocked
}
