/*
 * Holds serializable counts of items in each of four statuses, each defaulting to zero.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
public data class StatusDistribution(
    val approved: Int = 0,
    val failed: Int = 0,
    val inProgress: Int = 0,
    val blocked: Int = 0
)
