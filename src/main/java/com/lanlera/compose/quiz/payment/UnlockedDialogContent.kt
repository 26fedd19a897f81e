/*
 * Draws the body of the dialog shown after a payment completes: a crown image, a fixed title, the
 * unlocked category's title in the theme's premium gold, a fixed message and one full-width
 * button. It holds no state, and closing the dialog or moving on happens only through the
 * onContinue callback the caller passes in.
 */
package com.lanlera.compose.quiz.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.theme.premiumGold

/** Body of the dialog shown once the payment is completed. */
@Composable
fun UnlockedDialogContent(
    categoryTitle: String,
    onContinue: () -> Unit,
) {
    // spacedBy(12.dp) puts 12 dp between each pair of children, so the five items need no Spacer
    // calls.
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // contentDescription is null, so accessibility services skip the crown and let the title
        // text below carry the meaning.
        Image(painterResource(R.drawable.ic_crown_premium), contentDescription = null, modifier = Modifier.size(56.dp))
        Text(stringResource(R.string.payment_unlocked_title), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Text(categoryTitle, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.premiumGold)
        Text(stringResource(R.string.payment_unlocked_message), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // fillMaxWidth stretches the button across the column inside its 24 dp padding.
        LumioButton(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.payment_accept))
        }
    }
}
