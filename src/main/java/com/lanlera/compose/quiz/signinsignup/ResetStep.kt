/*
 * Stages of the reset flow in order; ResetPasswordViewModel starts at EMAIL.
 */
package com.lanlera.compose.quiz.signinsignup

enum class ResetStep {
    EMAIL, OTP, NEW_PASSWORD
}
