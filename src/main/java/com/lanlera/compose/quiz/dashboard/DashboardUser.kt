/*
 * Serializable user record with a required id and an optional memberSince that defaults to null.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class DashboardUser(
    val id: String,
    val memberSince: String? = null
)
