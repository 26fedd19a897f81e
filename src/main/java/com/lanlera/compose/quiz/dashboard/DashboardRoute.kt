package com.lanlera.compose.quiz.dashboard

import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.lanlera.compose.quiz.overlay.CreatePinScreen
import com.lanlera.compose.quiz.pin.PinGate
import com.lanlera.compose.quiz.pin.PinGateMode
import com.lanlera.compose.quiz.signinsignup.UserRepository

/**
 * Summary dashboard route.
 *
 * While [DashboardViewModel.isUnlocked] is false, the route shows either the PIN creation
 * screen or the PIN gate depending on whether a PIN exists; once unlocked it renders the
 * compact summary.
 */
@Composable
fun DashboardRoute(
    onBack: () -> Unit,
    onSessionExpired: () -> Unit,
    onViewFullDashboard: () -> Unit
) {
    val context = LocalContext.current
    val viewModel: DashboardViewModel = viewModel(
        factory = DashboardViewModelFactory(context)
    )
    val uiState by viewModel.uiState.collectAsState()
    val hasPin by viewModel.hasPin.collectAsState()
    val isUnlocked by viewModel.isUnlocked.collectAsState()
    val syncErrorMessage by viewModel.syncErrorMessage.collectAsState()

    // Ensure we have the canonical PIN config before deciding when/whether to prompt.
    LaunchedEffect(Unit) { UserRepository.fetchPinConfig() }

    // clearSyncError resets the message, so the same text arriving again later changes the key and
    // shows another toast.
    LaunchedEffect(syncErrorMessage) {
        syncErrorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearSyncError()
        }
    }

    // Route 401s from any dashboard load to session-expiry (forced logout).
    LaunchedEffect(uiState) {
        // Only a 401 error forces logout; other errors stay on screen.
        val httpCode = (uiState as? DashboardUiState.Error)?.httpCode
        if (httpCode == 401) onSessionExpired()
    }

    // Every ON_STOP of the host activity relocks the dashboard, so coming back from the background
    // shows the PIN gate again.
    LockOnBackground(onStop = { viewModel.lock() })

    if (!isUnlocked) {
        when (hasPin) {
            // PIN config is still resolving → show blank rather than flashing the gate.
            null -> Unit
            // No PIN yet: create one, then unlock and load; the next lock asks for the new PIN.
            false -> CreatePinScreen(
                onPinCreated = { viewModel.checkPin(); viewModel.unlockAndLoad() },
                onClose = onBack
            )
            true -> PinGate(
                onSuccess = { viewModel.unlockAndLoad() },
                mode = PinGateMode.ACCESS,
                onClose = onBack,
                onSessionExpired = onSessionExpired
            )
        }
        // Returning here keeps the summary out of composition while locked.
        return
    }

    DashboardSummaryScreen(
        uiState = uiState,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onViewFullDashboard = onViewFullDashboard
    )
}

/**
 * Full dashboard route; prompts for the PIN only while the dashboard is locked. Uses the
 * ViewModel scoped to [dashboardBackStackEntry] when given.
 */
@Composable
fun DashboardFullRoute(
    dashboardBackStackEntry: NavBackStackEntry?,
    onBack: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // Sharing the dashboard entry's ViewModel carries the unlock state and loaded data over from
    // the summary route.
    val viewModel: DashboardViewModel = if (dashboardBackStackEntry != null) {
        viewModel(
            viewModelStoreOwner = dashboardBackStackEntry,
            factory = DashboardViewModelFactory(context)
        )
    } else {
        viewModel(
            factory = DashboardViewModelFactory(context)
        )
    }
    val uiState by viewModel.uiState.collectAsState()
    val hasPin by viewModel.hasPin.collectAsState()
    val isUnlocked by viewModel.isUnlocked.collectAsState()
    val syncErrorMessage by viewModel.syncErrorMessage.collectAsState()

    LockOnBackground(onStop = { viewModel.lock() })

    LaunchedEffect(uiState) {
        val httpCode = (uiState as? DashboardUiState.Error)?.httpCode
        if (httpCode == 401) onSessionExpired()
    }

    LaunchedEffect(syncErrorMessage) {
        syncErrorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearSyncError()
        }
    }

    if (!isUnlocked) {
        when (hasPin) {
            null -> Unit
            // No PIN: go back, once, from an effect rather than from composition.
            false -> LaunchedEffect(Unit) { onBack() }
            true -> PinGate(
                onSuccess = { viewModel.unlockAndLoad() },
                mode = PinGateMode.ACCESS,
                onClose = onBack,
                onSessionExpired = onSessionExpired
            )
        }
        return
    }

    DashboardFullScreen(
        uiState = uiState,
        onBack = onBack,
        onRefresh = viewModel::refresh
    )
}

@Composable
private fun LockOnBackground(onStop: () -> Unit) {
    val context = LocalContext.current
    // If no ComponentActivity is found in the context chain, no observer is added and the
    // dashboard is never relocked on background.
    val activity = remember(context) { context.findActivity() } ?: return

    // Keyed on the activity alone, so the observer is registered once per activity rather than on
    // every recomposition.
    DisposableEffect(activity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                onStop()
            }
        }
        activity.lifecycle.addObserver(observer)
        // Removing the observer when this leaves composition stops locking after the route is gone
        // and drops the activity's reference to it.
        onDispose { activity.lifecycle.removeObserver(observer) }
    }
}

private fun Context.findActivity(): ComponentActivity? {
    var current = this
    // LocalContext may be a ContextWrapper, such as a themed context, so unwrap through
    // baseContext until an activity or a non-wrapper context is reached.
    while (true) {
        if (current is ComponentActivity) return current
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
}
