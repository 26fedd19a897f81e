/*
 * Contract for playing correct and incorrect answer sounds and freeing their resources.
 */
package com.lanlera.compose.quiz.util

interface ISoundPlayer {
    fun playCorrectSound()
    fun playIncorrectSound()
    fun release()
}
