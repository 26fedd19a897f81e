/*
 * Holds one quiz category decoded with kotlinx.serialization and derives its premium, lock and
 * difficulty state from raw string fields.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String,
    val title: String,
    val description: String,
    val svgThumbnail: String? = null,
    val color: String,
    val type: String,
    private val difficulty: String? = null, // BASIC, INTERMEDIATE, ADVANCED
    val price: Double? = null,
    val unlocked: Boolean = true,
    val isFavorite: Boolean = false,
    val totalQuestions: Int = 0,
    val deletedAt: String? = null,
) {
    val isPremium: Boolean get() = type == "PREMIUM"
    /**
     * Locked only when premium and not unlocked; unlocked defaults to true, so a premium category
     * without that field stays open.
     */
    val isPremiumLocked: Boolean get() = isPremium && !unlocked

    val difficultyLevel: CategoryDifficulty?
        get() = try {
            // Case is ignored, so "basic" gives BASIC; a null or unknown value yields null instead
            // of throwing.
            difficulty?.uppercase()?.let { CategoryDifficulty.valueOf(it) }
        } catch (_: Exception) {
            null
        }
}
