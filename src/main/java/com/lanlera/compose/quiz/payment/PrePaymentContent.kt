/*
 * Lays out the detail of a premium category from PaymentUiState: a badge, the title and
 * description, a fixed list of included features, the price when one exists, and the pay button.
 * Everything is read from uiState, and onPay is the only action. The button shows its loading
 * state while phase is Initiating. A null category leaves the title and description empty and
 * hides the price block.
 */
package com.lanlera.compose.quiz.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.payment.components.PremiumPriceText
import com.lanlera.compose.quiz.theme.premiumContainer
import com.lanlera.compose.quiz.theme.premiumGold
import java.text.NumberFormat
import java.util.Locale

/**
 * Every premium category shows these three feature strings in this order; they are not read from
 * the category.
 */
private val features = listOf(
    R.string.payment_feature_unlimited_access,
    R.string.payment_feature_unlimited_reviews,
    R.string.payment_feature_permanent_access,
)

/** The premium category's detail: what it includes, its price and the button that starts the payment. */
@Composable
fun PrePaymentContent(
    uiState: PaymentUiState,
    onPay: () -> Unit,
) {
    val category = uiState.category
    // The price is formatted as currency in the Spanish (Spain) locale whatever the device locale
    // is, so it uses a decimal comma and the euro sign. For example, 4.99 is shown as 4,99 €. A
    // null category or price gives null, which hides the total and switches the button to its text
    // without a price.
    val price = category?.price?.let { NumberFormat.getCurrencyInstance(Locale("es", "ES")).format(it) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The badge is a pill on the premiumContainer colour. background comes before padding, so
        // the colour fills the padded area too.
        Row(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.premiumContainer, CircleShape)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Color.Unspecified keeps the crown drawable's own colours instead of tinting it.
            Icon(
                painter = painterResource(R.drawable.ic_crown_premium),
                contentDescription = stringResource(R.string.payment_premium_badge_desc),
                tint = Color.Unspecified,
                modifier = Modifier.size(20.dp),
            )
            Text(
                stringResource(R.string.payment_premium_badge_text),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.premiumGold,
            )
        }
        // orEmpty keeps the layout in place while the category is still null.
        Text(category?.title.orEmpty(), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(category?.description.orEmpty(), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.payment_features_title), style = MaterialTheme.typography.titleMedium)
            features.forEach { feature ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The check icon has no content description because the text beside it carries
                    // the meaning.
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Text(stringResource(feature), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        // The total label and the price appear together, and only when a price could be formatted.
        if (price != null) {
            Text(stringResource(R.string.payment_total_price_label), style = MaterialTheme.typography.labelLarge)
            PremiumPriceText(stringResource(R.string.payment_price, price))
        }
        // The button's spinner follows phase == Initiating alone; the other phases show the plain
        // label.
        LumioButton(
            onClick = onPay,
            modifier = Modifier.fillMaxWidth(),
            isLoading = uiState.phase == PaymentPhase.Initiating,
        ) {
            // With a price, the label embeds it through payment_unlock_for; otherwise the generic
            // payment_unlock text is shown.
            Text(price?.let { stringResource(R.string.payment_unlock_for, it) } ?: stringResource(R.string.payment_unlock))
        }
        Text(
            stringResource(R.string.payment_one_time_payment_disclaimer),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
