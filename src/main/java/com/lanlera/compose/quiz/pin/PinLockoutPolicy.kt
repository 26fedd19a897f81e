/*
 * Turns a count of failed unlock attempts into an epoch-millisecond time until which unlocking
 * stays blocked, or 0 when no cooldown applies.
 */
package com.lanlera.compose.quiz.pin

import com.lanlera.compose.quiz.signinsignup.PinGateConfig
import kotlin.math.min
import kotlin.math.pow

object PinLockoutPolicy {

    fun calculateUnlockLockoutTime(
        failures: Int,
        config: PinGateConfig
    ): Long {
        // Below the threshold the result is 0L rather than a timestamp, so callers must treat 0 as
        // "not locked".
        if (failures < config.attemptsBeforeCooldown) return 0L

        // Cooldown grows exponentially with each failure past the threshold, capped at the max
        val excess = failures - config.attemptsBeforeCooldown
        val rawCooldown =
            config.unlockConfig.initialCooldownSeconds *
                    config.cooldownMultiplier.toDouble().pow(excess)

        // Example: initial 30, multiplier 2 and two failures past the threshold give 120 seconds,
        // unless the max is lower; any fraction is truncated.
        val effectiveSeconds =
            min(rawCooldown, config.unlockConfig.maxCooldownSeconds.toDouble())
                .toLong()

        return System.currentTimeMillis() +
                effectiveSeconds * 1_000L
    }
}
