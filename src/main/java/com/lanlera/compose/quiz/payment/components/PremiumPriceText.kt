/*
 * Shows a price string in the theme's premiumGold colour at medium weight, using headlineMedium
 * typography unless the caller passes a style.
 */
package com.lanlera.compose.quiz.payment.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.lanlera.compose.quiz.theme.premiumGold

@Composable
fun PremiumPriceText(
    priceString: String,
    modifier: Modifier = Modifier,
    style: TextStyle? = null
) {
    // A caller's style sets size and spacing, but the colour and fontWeight given here override
    // those fields of that style.
    Text(
        text = priceString,
        modifier = modifier,
        style = style ?: MaterialTheme.typography.headlineMedium,
        color = MaterialTheme.colorScheme.premiumGold,
        fontWeight = FontWeight.Medium
    )
}
