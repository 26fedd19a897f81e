/*
 * Serializable wrapper holding a single pinGateConfig field.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class PinGateConfigResponse(val pinGateConfig: PinGateConfig)
