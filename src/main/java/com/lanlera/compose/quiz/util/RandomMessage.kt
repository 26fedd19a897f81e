/*
 * Picks a new random message each time the reset trigger changes, and returns null for a null or
 * empty array.
 */
package com.lanlera.compose.quiz.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.random.Random

@Composable
fun rememberRandomMessage(randomMessages: Array<String>?, resetTrigger: Any?): String? {
    val lastIndex = remember { intArrayOf(-1) }
    return remember(resetTrigger) {
        randomMessages?.takeIf { it.isNotEmpty() }?.let {
            var index = Random.nextInt(it.size)
            // A repeat of the previous pick moves to the next index instead, wrapping around: with
            // size 3 and last index 2, index 2 becomes 0.
            if (it.size > 1 && index == lastIndex[0]) {
                index = (index + 1) % it.size
            }
            lastIndex[0] = index
            it[index]
        }
    }
}
