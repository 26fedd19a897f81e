/*
 * Makes popUpTo remove the target destination itself, not just the entries above it.
 */
package com.lanlera.compose.quiz

import androidx.navigation.PopUpToBuilder

internal class PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
