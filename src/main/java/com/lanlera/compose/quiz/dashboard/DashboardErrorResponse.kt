/*
 * Serializable error body, visible only inside this file because it is private.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
private data class DashboardErrorResponse(
    val message: String? = null,
)
