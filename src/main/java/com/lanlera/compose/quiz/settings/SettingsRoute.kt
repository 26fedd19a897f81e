/*
 * Gates the settings screen behind a PIN and, once it is unlocked, passes SettingsViewModel state
 * and the permission helpers into SettingsScreen. If no PIN is stored, CreatePinScreen is shown
 * instead of PinGate, and success on either screen sets the saved unlocked flag. After unlocking,
 * an activity lifecycle observer re-reads exact-alarm and battery-optimization status on each
 * resume. The observer also clears the flag when the activity stops for a reason other than a
 * configuration change, so the gate shows again on return.
 */
package com.lanlera.compose.quiz.settings

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.overlay.CreatePinScreen
import com.lanlera.compose.quiz.permissions.AutostartHelper
import com.lanlera.compose.quiz.permissions.BatteryOptimizationHelper
import com.lanlera.compose.quiz.permissions.ExactAlarmHelper
import com.lanlera.compose.quiz.pin.PinGate
import com.lanlera.compose.quiz.pin.PinGateMode
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.signinsignup.UserRepository

@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onSessionExpired: () -> Unit,
) {
    val context = LocalContext.current
    val viewModel: SettingsViewModel =
        viewModel(factory = SettingsViewModelFactory(context))

    // rememberSaveable keeps the flag across rotation and state restoration. Only the ON_STOP
    // handler below sets it back to false.
    var unlocked by rememberSaveable { mutableStateOf(false) }

    if (!unlocked) {
        val onUnlock = { unlocked = true }
        // A user with no stored PIN must create one first. Completing that counts as unlocking, so
        // they are not asked for the new PIN straight away.
        if (UserRepository.getStoredPin() == null) {
            CreatePinScreen(
                onPinCreated = onUnlock,
                onClose = onBack,
            )
        } else {
            PinGate(
                onSuccess = onUnlock,
                onClose = onBack,
                mode = PinGateMode.ACCESS,
                onSessionExpired = onSessionExpired,
            )
        }
        // Returning early keeps the settings UI and the lifecycle observer out of composition
        // until the user unlocks. The view model above is still created.
        return
    }

    val selectedInterval by viewModel.selectedReLockInterval.collectAsState()
    val pauseUntilMillis by viewModel.pauseUntilMillis.collectAsState()
    val selectedPauseDuration by viewModel.activePauseSelectedDuration.collectAsState()
    // These are read once when first composed, not on every recomposition. The ON_RESUME handler
    // refreshes them, for example after the user returns from the system permission screen.
    var isExactAlarmMissing by remember {
        mutableStateOf(!ExactAlarmHelper.isGranted(context))
    }
    var isBatteryOptApproxActive by remember {
        mutableStateOf(!BatteryOptimizationHelper.isExempt(context))
    }
    // When the context chain holds no ComponentActivity, no observer is added. Permission state
    // then never refreshes, and the screen never re-locks on stop.
    val activity = remember(context) { context.findActivity() }
    if (activity != null) {
        // Refresh permission state on resume and re-lock the screen when the activity stops.
        DisposableEffect(activity) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        isExactAlarmMissing = !ExactAlarmHelper.isGranted(context)
                        isBatteryOptApproxActive = !BatteryOptimizationHelper.isExempt(context)
                        ReLockScheduler(context).reconcilePendingReLock()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        // A rotation also stops the activity. Skipping it keeps the user unlocked,
                        // because the flag is restored by rememberSaveable.
                        if (!activity.isChangingConfigurations) unlocked = false
                    }
                    else -> Unit
                }
            }
            activity.lifecycle.addObserver(observer)
            onDispose {
                activity.lifecycle.removeObserver(observer)
            }
        }
    }

    SettingsScreen(
        selectedReLockInterval = selectedInterval,
        availableReLockIntervals = viewModel.availableReLockIntervals,
        onReLockIntervalSelected = viewModel::onReLockIntervalSelected,
        pauseUntilMillis = pauseUntilMillis,
        selectedPauseDuration = selectedPauseDuration,
        availablePauseDurations = viewModel.availablePauseDurations,
        onPauseDurationSelected = viewModel::onPauseDurationSelected,
        exactAlarmMissing = isExactAlarmMissing,
        onGrantExactAlarm = { ExactAlarmHelper.requestPermission(context) },
        isAutostartCandidate = AutostartHelper.isCandidate(),
        onOpenAutostart = { AutostartHelper.openSettings(context) },
        batteryOptimizationApproxActive = isBatteryOptApproxActive,
        onExemptBatteryOptimization = { BatteryOptimizationHelper.requestExemption(context) },
        onBack = onBack,
    )
}

/**
 * Unwraps ContextWrapper layers one by one. A themed wrapper around an activity yields that
 * activity, and a plain non-wrapper context yields null.
 */
private tailrec fun Context.findActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
