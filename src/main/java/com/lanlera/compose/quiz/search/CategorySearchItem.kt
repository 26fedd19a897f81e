package com.lanlera.compose.quiz.search

import com.lanlera.compose.quiz.signinsignup.CategoryDifficulty
import kotlinx.serialization.Serializable

/**
 * Category search item
 */
@Serializable
data class CategorySearchItem(
    val id: String,
    val title: String,
    val difficulty: String? = null,
    val totalTopics: Int = 0,
    val totalQuestions: Int = 0,
    val type: String = "FREE", // FREE, PREMIUM
    val price: Double? = null,
    val color: String = "#26BAA5", // Hex color
    val isFavorite: Boolean = false,
    val unlocked: Boolean = true
) {
    /**
     * Get difficulty level as enum
     */
    val difficultyLevel: CategoryDifficulty?
        get() = difficulty?.let {
            try {
                // Uppercased so "easy" or "Easy" still match the enum constant names.
                CategoryDifficulty.valueOf(it.uppercase())
            } catch (e: Exception) {
                // valueOf throws on unknown names; those read as null instead.
                null
            }
        }
    
    /**
     * Check if category is premium
     */
    fun isPremium(): Boolean {
        // Case-sensitive, so "premium" does not count as premium.
        return type == "PREMIUM"
    }
    
    /**
     * Check if category is locked (premium but not unlocked)
     */
    fun isPremiumLocked(): Boolean {
        // unlocked defaults to true, so a premium item is locked only when unlocked is explicitly
        // false.
        return isPremium() && !unlocked
    }
}
