/*
 * Semantics block that sets a composable's content description from a string resource, read
 * through the held Context.
 */
package com.lanlera.compose.quiz.payment

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.lanlera.compose.quiz.R

internal class QrDescriptionSemantics(
    private val context: Context
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // The string is looked up on each invocation, so it follows the Context's current
        // configuration.
        receiver.contentDescription = context.getString(R.string.payment_downloading_qr_talkback)
    }
}
