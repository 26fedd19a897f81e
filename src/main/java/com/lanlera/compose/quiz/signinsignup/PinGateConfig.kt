package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

/**
 * Configuration for the PIN gate logic.
 *
 * @property attemptsBeforeCooldown The number of incorrect PIN attempts allowed before a cooldown applies.
 * @property cooldownMultiplier A multiplier applied to the cooldown.
 * @property unlockConfig Configuration for unlocking.
 */
@Serializable
data class PinGateConfig(
    val attemptsBeforeCooldown: Int,
    val cooldownMultiplier: Int,
    val unlockConfig: UnlockConfig
)
