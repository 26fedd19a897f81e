/*
 * Lists the two modes a PIN gate can run in: ACCESS and UNLOCK.
 */
package com.lanlera.compose.quiz.pin

enum class PinGateMode {
    ACCESS,
    UNLOCK
}
