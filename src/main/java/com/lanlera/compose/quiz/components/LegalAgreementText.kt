/*
 * Renders a legal notice in which two styled spans link to the server's terms and privacy pages.
 * String resources are joined into an annotated string, and each link label is tagged with its
 * URL. On a tap, the character offset is checked against both tags, and a matching URL is handed
 * to the platform URI handler.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig

@Composable
fun LegalAgreementText(
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    prefixText: String? = null
) {
    val uriHandler = LocalUriHandler.current
    // Both URLs are built from ApiConfig.BASE_URL, so the links point at whichever server the app
    // is configured for.
    val termsUrl = ApiConfig.BASE_URL + "/legal/terms"
    val privacyUrl = ApiConfig.BASE_URL + "/legal/privacy"

    // A non-null prefixText replaces only the leading words; the labels, connector and suffix
    // always come from resources.
    val prefix = prefixText ?: stringResource(R.string.terms_prefix)
    val termsLink = stringResource(R.string.terms_link_text)
    val and = stringResource(R.string.terms_and)
    val privacyLink = stringResource(R.string.privacy_link_text)
    val suffix = stringResource(R.string.terms_suffix)

    val annotatedString = buildAnnotatedString {
        append(prefix)
        // The annotation covers exactly the link label between this push and its pop, so taps on
        // plain text find no tag.
        pushStringAnnotation(tag = "terms", annotation = termsUrl)
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)) {
            append(termsLink)
        }
        pop()
        append(and)
        pushStringAnnotation(tag = "privacy", annotation = privacyUrl)
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)) {
            append(privacyLink)
        }
        pop()
        append(suffix)
    }

    // Querying with start equal to end returns the annotations covering that one offset, so a tap
    // outside both links opens nothing.
    ClickableText(
        text = annotatedString,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall.copy(
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = textAlign ?: TextAlign.Start
        ),
        onClick = { offset ->
            annotatedString.getStringAnnotations(tag = "terms", start = offset, end = offset)
                .firstOrNull()?.let { uriHandler.openUri(it.item) }
            annotatedString.getStringAnnotations(tag = "privacy", start = offset, end = offset)
                .firstOrNull()?.let { uriHandler.openUri(it.item) }
        }
    )
}
