/*
 * Implements the clock with the system wall-clock time, in milliseconds since the Unix epoch.
 */
package com.lanlera.compose.quiz.relock.util

class SystemRelockClock : RelockClock {
    override fun now(): Long = System.currentTimeMillis()
}
