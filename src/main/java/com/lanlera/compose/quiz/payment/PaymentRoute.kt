package com.lanlera.compose.quiz.payment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.theme.md_theme_light_primary

/**
 * Stateful route composable. Wires the ViewModel to the stateless [PaymentScreen] and holds
 * the navigation callbacks.
 *
 * [onUnlocked] is invoked with [categoryId] after a successful unlock.
 *
 * Lifecycle-resume: [PaymentViewModel.onResume] runs on ON_RESUME of the hosting
 * lifecycle owner.
 */
@Composable
fun PaymentRoute(
    categoryId: String,
    onClose: () -> Unit,
    onUnlocked: (categoryId: String) -> Unit,
) {
    val context = LocalContext.current
    // A new factory is built on every recomposition, but viewModel() reuses the stored instance,
    // so the factory only matters the first time the ViewModel is created.
    val factory = PaymentViewModelFactory(context)
    val viewModel: PaymentViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    // Tracks the success/error flavour of the last shown snackbar so the host can tint it.
    var lastSnackbarSuccess by remember { mutableStateOf(false) }

    // Load the category whenever the categoryId changes.
    LaunchedEffect(categoryId) { viewModel.loadCategory(categoryId) }

    // Collect one-shot events (download result, Custom Tabs launch).
    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is PaymentEvent.QrDownloadResult -> {
                    val message = if (event.success) {
                        context.getString(R.string.payment_download_qr_success)
                    } else {
                        context.getString(R.string.payment_download_qr_error)
                    }
                    // Set before showing so the host tints this snackbar, not the previous one.
                    lastSnackbarSuccess = event.success
                    // showSnackbar suspends until the snackbar is dismissed, so later events wait
                    // in the flow until then.
                    snackbarHostState.showSnackbar(message)
                }
                is PaymentEvent.OpenUrl -> {
                    val opened = openCardCheckout(context, event.url)
                    if (!opened) {
                        lastSnackbarSuccess = false
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.payment_card_open_error),
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    // Observe ON_RESUME on the activity lifecycle owner.
    val lifecycleOwner = remember(context) { context.findLifecycleOwner() }
    // Without a LifecycleOwner in the context chain, onResume() is never called.
    if (lifecycleOwner != null) {
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.onResume()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose stops a replaced or departed owner from calling
            // into this ViewModel.
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
    }

    // Error snackbar.
    LaunchedEffect(uiState.error) {
        // When error is null, nothing is shown; this is also the path taken after
        // clearError() resets it.
        val err = uiState.error ?: return@LaunchedEffect
        lastSnackbarSuccess = false
        snackbarHostState.showSnackbar(err.asString(context))
        // Cleared only after the snackbar is dismissed. Because the key goes back to null, the
        // same message raised again restarts this effect.
        viewModel.clearError()
    }

    PaymentScreen(
        uiState = uiState,
        onPay = { viewModel.initiatePayment(categoryId) },
        onClose = onClose,
        onBackToDetail = { viewModel.backToDetail() },
        onUnlockedContinue = remember(onUnlocked, categoryId) { { onUnlocked(categoryId) } },
        onDownloadQr = { imageUrl, transactionId ->
            viewModel.downloadQr(imageUrl, transactionId)
        },
        onSelectMethod = { method -> viewModel.selectMethod(method) },
        onOpenCardCheckout = { viewModel.openCardCheckout() },
        snackbarHostState = snackbarHostState,
        isSnackbarSuccess = lastSnackbarSuccess,
    )
}

/**
 * Opens [url] in a [CustomTabsIntent].
 *
 * Cascade:
 * 1. Try to launch a CustomTabsIntent; this throws [ActivityNotFoundException] when
 *    nothing can handle it.
 * 2. On [ActivityNotFoundException], fall back to a plain
 *    `Intent(Intent.ACTION_VIEW, uri)` with `FLAG_ACTIVITY_NEW_TASK`.
 * 3. If even that doesn't resolve (truly no browser), return `false` so the caller
 *    can show an error snackbar — avoids a silent dead-tap.
 *
 * Callers must treat the return as "intent was dispatched"; partial success is not
 * observable from here.
 */
private fun openCardCheckout(context: Context, url: String): Boolean {
    val uri = Uri.parse(url)
    return try {
        val intent = buildCardCheckoutIntent()
        intent.launchUrl(context, uri)
        true
    } catch (e: ActivityNotFoundException) {
        // Fallback: bare ACTION_VIEW so whichever browser is default will open.
        try {
            // NEW_TASK lets startActivity work when the context is not an Activity.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (_: ActivityNotFoundException) {
            // Only a missing handler returns false; any other exception propagates to the
            // collector.
            false
        }
    }
}

/**
 * Builds the [CustomTabsIntent] used for the card checkout: toolbar tinted with the
 * primary theme colour, page title shown and sharing turned off.
 */
@VisibleForTesting
internal fun buildCardCheckoutIntent(): CustomTabsIntent {
    val colorScheme = CustomTabColorSchemeParams.Builder()
        .setToolbarColor(md_theme_light_primary.toArgb())
        .build()
    return CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(colorScheme)
        .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorScheme)
        .setShowTitle(true)
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .build()
}

/**
 * Walks up the [Context] hierarchy until it finds a [LifecycleOwner]; returns null when
 * none of the wrapped contexts is one.
 */
private tailrec fun Context.findLifecycleOwner(): LifecycleOwner? = when (this) {
    is LifecycleOwner -> this
    is ContextWrapper -> baseContext.findLifecycleOwner()
    else -> null
}
