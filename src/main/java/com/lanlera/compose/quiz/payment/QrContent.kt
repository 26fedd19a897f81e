/*
 * Shows an open payment. An optional QR/card selector comes first, then one of three bodies chosen
 * by precedence: the expired state, the card checkout when CARD is selected, or the QR payment.
 * QrPayment loads the QR image itself from PaymentRepository, keyed on qrImageUrl, and offers a
 * download. CardCheckout switches from first-time instructions to a return view once
 * isOpeningCheckout is set. All actions leave through the callbacks, and apart from the loaded
 * image the screen follows uiState alone.
 */
package com.lanlera.compose.quiz.payment

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.networkResult.Result

/**
 * The payment in progress: the method selector when a card checkout exists, then the QR with its
 * expiry and download, the card checkout, or the expired state with a new QR.
 */
@Composable
fun QrContent(
    uiState: PaymentUiState,
    onPay: () -> Unit,
    onDownloadQr: (imageUrl: String, transactionId: String) -> Unit,
    onSelectMethod: (PaymentMethod) -> Unit = QrContentMethodSelected,
    onOpenCardCheckout: () -> Unit = QrContentNoOp,
) {
    // One scrolling column holds both the selector and the body, so long card instructions or the
    // QR stay reachable.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The selector is drawn only when paymentUrl is set. The body below follows selectedMethod
        // either way.
        if (uiState.paymentUrl != null) {
            // The semantics lambda is not composable, so the description string is read here first
            // and then captured.
            val description = stringResource(R.string.payment_method_selector_desc)
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = description },
            ) {
                // There is one segment per PaymentMethod entry, in declaration order. itemShape
                // gets the index and the entry count so the ends get rounded outer corners. With
                // two methods, index 0 is the left end and index 1 the right.
                PaymentMethod.entries.forEachIndexed { index, method ->
                    SegmentedButton(
                        selected = uiState.selectedMethod == method,
                        onClick = { onSelectMethod(method) },
                        shape = SegmentedButtonDefaults.itemShape(index, PaymentMethod.entries.size),
                    ) {
                        // The when over PaymentMethod has no else branch, so a new method will not
                        // compile until it has a label here.
                        Text(
                            stringResource(
                                when (method) {
                                    PaymentMethod.QR -> R.string.payment_method_qr
                                    PaymentMethod.CARD -> R.string.payment_method_card
                                }
                            )
                        )
                    }
                }
            }
        }
        when {
            // Expired takes precedence over the selected method. Once the payment expires, neither
            // the QR nor the card body shows, and onPay is offered under the new-QR label.
            uiState.phase == PaymentPhase.Expired -> {
                Text(stringResource(R.string.payment_expired_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.payment_expired_message), textAlign = TextAlign.Center)
                LumioButton(onClick = onPay, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.payment_generate_new_qr))
                }
            }
            // Any method other than CARD, which means QR, falls through to the QR body.
            uiState.selectedMethod == PaymentMethod.CARD -> CardCheckout(uiState, onOpenCardCheckout)
            else -> QrPayment(uiState, onDownloadQr)
        }
    }
}

/**
 * The QR body: the image loaded from qrImageUrl, the expiry text, a waiting indicator, a download
 * button when both the URL and the transaction id are known, and the how-to steps.
 */
@Composable
private fun QrPayment(
    uiState: PaymentUiState,
    onDownloadQr: (imageUrl: String, transactionId: String) -> Unit,
) {
    // Read during composition and passed to QrDescriptionSemantics for the download button's
    // spinner.
    val context = LocalContext.current
    // null while loading; the image, or an error when it could not be loaded or decoded.
    val qr by produceState<Result<ImageBitmap>?>(null, uiState.qrImageUrl) {
        // The producer reruns when qrImageUrl changes, but the state is not reset. A previous
        // image or error stays shown until the new download ends. A null URL leaves whatever value
        // is there, which on first entry is null, so the spinner shows.
        val url = uiState.qrImageUrl ?: return@produceState
        // A download that succeeds but cannot be decoded, where decodeByteArray returns null,
        // becomes an error. The box then shows the load-error text instead of an endless spinner.
        value = when (val result = PaymentRepository.downloadImage(url)) {
            is Result.Success -> BitmapFactory.decodeByteArray(result.data, 0, result.data.size)
                ?.let { Result.Success(it.asImageBitmap()) } ?: Result.Error("")
            is Result.Error -> result
        }
    }
    Text(stringResource(R.string.payment_qr_subtitle), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
    // A fixed 240.dp box keeps the layout steady as the content moves from spinner to image or
    // error.
    Box(modifier = Modifier.size(240.dp), contentAlignment = Alignment.Center) {
        when (val image = qr) {
            null -> CircularProgressIndicator()
            is Result.Success -> Image(
                bitmap = image.data,
                contentDescription = stringResource(R.string.payment_qr_content_description),
                modifier = Modifier.fillMaxSize(),
            )
            is Result.Error -> Text(stringResource(R.string.payment_qr_load_error), textAlign = TextAlign.Center)
        }
    }
    // expiresAt is inserted into the string as it is. When it is null, the whole line is left out.
    uiState.expiresAt?.let { Text(stringResource(R.string.payment_expires_in, it), style = MaterialTheme.typography.bodyMedium) }
    WaitingConfirmation()
    // Local copies let the click lambda capture values already checked as non-null.
    val imageUrl = uiState.qrImageUrl
    val transactionId = uiState.transactionId
    if (imageUrl != null && transactionId != null) {
        // The button is disabled while isDownloadingQr is set, so no second download starts from
        // here until the view model clears it. During that time a small spinner replaces the
        // label.
        OutlinedButton(
            onClick = { onDownloadQr(imageUrl, transactionId) },
            enabled = !uiState.isDownloadingQr,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (uiState.isDownloadingQr) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(20.dp)
                        .semantics(properties = QrDescriptionSemantics(context)),
                    strokeWidth = 2.dp,
                )
            } else {
                Text(stringResource(R.string.payment_download_qr))
            }
        }
    }
    // The three how-to lines are numbered from 1 under their title.
    Steps(
        R.string.payment_how_to_pay_title,
        R.string.payment_how_to_pay_step_1,
        R.string.payment_how_to_pay_step_2,
        R.string.payment_how_to_pay_step_3,
    )
}

/** The card checkout opens in the browser; once opened, the screen asks whether it was completed. */
@Composable
private fun CardCheckout(
    uiState: PaymentUiState,
    onOpenCardCheckout: () -> Unit,
) {
    // Once the checkout has been opened, the return view shows and offers the same
    // onOpenCardCheckout again to reopen the page, beside the waiting indicator.
    if (uiState.isOpeningCheckout) {
        Text(stringResource(R.string.payment_card_returned_title), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.payment_card_returned_message), textAlign = TextAlign.Center)
        WaitingConfirmation()
        Text(stringResource(R.string.payment_card_returned_hint), textAlign = TextAlign.Center)
        LumioButton(onClick = onOpenCardCheckout, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.payment_card_reopen_button))
        }
    } else {
        // Before the checkout is opened, this shows the title, subtitle, three numbered steps, the
        // pay button and the secure-payment note.
        Text(stringResource(R.string.payment_card_title), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.payment_card_subtitle), textAlign = TextAlign.Center)
        Steps(
            R.string.payment_card_how_title,
            R.string.payment_card_step_1,
            R.string.payment_card_step_2,
            R.string.payment_card_step_3,
        )
        LumioButton(onClick = onOpenCardCheckout, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.payment_card_pay_button))
        }
        Text(stringResource(R.string.payment_card_secure_note), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun WaitingConfirmation() {
    // Shared by the QR body and the card return view. The indeterminate spinner only signals
    // waiting; it does not track progress or request anything itself.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Text(stringResource(R.string.payment_waiting_confirmation), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun Steps(titleRes: Int, vararg stepRes: Int) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(titleRes), style = MaterialTheme.typography.titleMedium)
        // Steps keep the order they were given and are numbered from 1, so three steps read 1., 2.
        // and 3. in front of each text, under the title.
        stepRes.forEachIndexed { index, res ->
            Text("${index + 1}. ${stringResource(res)}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
