/*
 * Names the three stages of a PIN change: current, new and confirmation.
 */
package com.lanlera.compose.quiz.signinsignup

enum class ChangePinStep {
    ENTER_CURRENT,
    CREATE_NEW,
    CONFIRM_NEW
}
