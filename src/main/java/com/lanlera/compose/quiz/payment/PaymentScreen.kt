/*
 * Builds the payment flow UI from a PaymentUiState: a Scaffold whose top bar, body and snackbar
 * host all read the same state, plus a completion dialog. The top bar and the body use one shared
 * test: a phase of AwaitingPayment or Expired, with returnedToDetail false, means the QR view is
 * showing. In every other case the detail view shows. LoadingCategory replaces the body with a
 * centred spinner. Completed keeps the body and draws the unlocked dialog over it.
 */
package com.lanlera.compose.quiz.payment

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.signinsignup.SignInSignUpTopAppBar

/**
 * Payment screen: renders either the pre-payment detail view or the QR payment
 * surface, depending on the current [PaymentPhase] and whether the detail view
 * is being viewed. A completion dialog is shown once the payment is completed.
 *
 * Pure presentation: all user interactions are forwarded through the callbacks.
 */
@Composable
fun PaymentScreen(
    uiState: PaymentUiState,
    onPay: () -> Unit,
    onClose: () -> Unit,
    onBackToDetail: (() -> Unit)? = null,
    onUnlockedContinue: () -> Unit,
    onDownloadQr: (imageUrl: String, transactionId: String) -> Unit,
    onSelectMethod: (PaymentMethod) -> Unit = {},
    onOpenCardCheckout: () -> Unit = {},
    snackbarHostState: SnackbarHostState,
    isSnackbarSuccess: Boolean = false,
) {
    // The completion dialog is placed inside the content lambda, after the Box, so it is composed
    // on top of whatever body the current phase produced.
    Scaffold(
        topBar = {
            val presentingQr = uiState.phase == PaymentPhase.AwaitingPayment
                    || uiState.phase == PaymentPhase.Expired
            val showDetailBack = presentingQr && !uiState.returnedToDetail
            // While the QR is shown the bar navigates back to the detail view, otherwise it closes the screen
            SignInSignUpTopAppBar(
                null,
                "",
                onBack = if (showDetailBack) onBackToDetail else null,
                onClose = if (showDetailBack) null else onClose,
            )
        },
        snackbarHost = {
            LumioSnackbarHost(
                hostState = snackbarHostState,
                isSuccess = isSnackbarSuccess,
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only LoadingCategory gets the spinner. Every other phase, Completed included, falls
            // through to PaymentContent, so the QR or detail view stays composed behind the
            // dialog.
            when {
                uiState.phase == PaymentPhase.LoadingCategory -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
                else -> PaymentContent(
                    uiState = uiState,
                    onPay = onPay,
                    onDownloadQr = onDownloadQr,
                    onSelectMethod = onSelectMethod,
                    onOpenCardCheckout = onOpenCardCheckout,
                )
            }
        }

        // When category is null, orEmpty gives the dialog an empty title instead of failing.
        if (uiState.phase == PaymentPhase.Completed) {
            UnlockedDialog(
                categoryTitle = uiState.category?.title.orEmpty(),
                onContinue = onUnlockedContinue,
            )
        }
    }
}

/**
 * Picks between the QR surface and the detail view, and cross-fades when that choice changes.
 */
@Composable
private fun PaymentContent(
    uiState: PaymentUiState,
    onPay: () -> Unit,
    onDownloadQr: (imageUrl: String, transactionId: String) -> Unit,
    onSelectMethod: (PaymentMethod) -> Unit,
    onOpenCardCheckout: () -> Unit,
) {
    // Expired still counts as the QR layout. QrContent receives the full uiState and can tell
    // expiry apart itself.
    val showQrLayout = uiState.phase == PaymentPhase.AwaitingPayment ||
        uiState.phase == PaymentPhase.Expired
    // The target is a Boolean, so the fade runs only when the choice flips. For example, going
    // from AwaitingPayment to Expired keeps it true and plays no transition.
    AnimatedContent(
        targetState = showQrLayout && !uiState.returnedToDetail,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "PaymentScreenTransition",
    ) { displayQr ->
        if (displayQr) {
            QrContent(
                uiState = uiState,
                onPay = onPay,
                onDownloadQr = onDownloadQr,
                onSelectMethod = onSelectMethod,
                onOpenCardCheckout = onOpenCardCheckout,
            )
        } else {
            // The detail view receives only onPay. Method selection and card checkout are wired
            // through the QR branch alone.
            PrePaymentContent(
                uiState = uiState,
                onPay = onPay,
            )
        }
    }
}

/**
 * Dismissing the dialog with back or an outside tap calls the same onContinue as its button, so
 * closing it always continues.
 */
@Composable
private fun UnlockedDialog(
    categoryTitle: String,
    onContinue: () -> Unit,
) {
    Dialog(onDismissRequest = onContinue) {
        // fillMaxWidth stretches the surface across the full width the Dialog window allows.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surface,
        ) {
            UnlockedDialogContent(
                categoryTitle = categoryTitle,
                onContinue = onContinue,
            )
        }
    }
}
