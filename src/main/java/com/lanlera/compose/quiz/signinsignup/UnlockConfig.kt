/*
 * Serializable pair of unlock cooldown limits, both in seconds.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class UnlockConfig(
        val initialCooldownSeconds: Int,
        val maxCooldownSeconds: Int,
)
