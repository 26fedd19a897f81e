/*
 * Reusable method-selection callback that ignores the chosen payment method.
 */
package com.lanlera.compose.quiz.payment

internal object QrContentMethodSelected : (PaymentMethod) -> Unit {
    override fun invoke(method: PaymentMethod) {}
}
