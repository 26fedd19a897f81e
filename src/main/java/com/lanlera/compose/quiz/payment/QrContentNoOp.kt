/*
 * Reusable zero-argument callback that does nothing when invoked.
 */
package com.lanlera.compose.quiz.payment

internal object QrContentNoOp : () -> Unit {
    override fun invoke() {}
}
