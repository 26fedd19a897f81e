/*
 * Serializable value describing one dashboard category.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class DashboardCategory(
    val id: String,
    val title: String,
    val color: String,
    val progressPercent: Int = 0,
)
