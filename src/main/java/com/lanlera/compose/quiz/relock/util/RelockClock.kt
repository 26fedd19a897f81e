/*
 * Gives the current time as a Long through one method, so callers can use any clock that
 * implements it.
 */
package com.lanlera.compose.quiz.relock.util

interface RelockClock {
    fun now(): Long
}
