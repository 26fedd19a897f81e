/*
 * Renders the parent settings only from values and callbacks that the caller supplies. It keeps no
 * state, so a selection changes only when the caller passes new selected values back in. The pause
 * banner, the interval chips, the pause chips and up to three permission cards are stacked inside
 * SignInSignUpScreen, and each is drawn with the private SettingsCard. Pause values are compared
 * with the ReLockPreferences constants NO_PAUSE and PAUSE_FOREVER.
 */
package com.lanlera.compose.quiz.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import com.lanlera.compose.quiz.signinsignup.SignInSignUpScreen
import com.lanlera.compose.quiz.signinsignup.SignInSignUpTopAppBar
import com.lanlera.compose.quiz.theme.warning
import com.lanlera.compose.quiz.theme.warningContainer
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Parent settings: the re-lock interval, a pause of the re-lock (tapping the chosen pause again
 * ends it) and the permission cards the re-lock alarm depends on, each shown only while needed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(
    selectedReLockInterval: Int,
    availableReLockIntervals: List<Int>,
    onReLockIntervalSelected: (Int) -> Unit,
    pauseUntilMillis: Long,
    selectedPauseDuration: Long,
    availablePauseDurations: List<Long>,
    onPauseDurationSelected: (Long) -> Unit,
    exactAlarmMissing: Boolean,
    onGrantExactAlarm: () -> Unit,
    isAutostartCandidate: Boolean,
    onOpenAutostart: () -> Unit,
    batteryOptimizationApproxActive: Boolean,
    onExemptBatteryOptimization: () -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = { SignInSignUpTopAppBar(title = stringResource(R.string.settings_title), onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        SignInSignUpScreen(contentPadding = padding) {
            Text(stringResource(R.string.settings_parental_control), style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(16.dp))
            // The banner appears for every value other than NO_PAUSE, including PAUSE_FOREVER. The
            // check does not look at the clock, so a time that has already passed still shows the
            // banner.
            if (pauseUntilMillis != ReLockPreferences.NO_PAUSE) {
                PauseBanner(pauseUntilMillis)
            }
            SettingsCard(stringResource(R.string.settings_relock_interval_title), stringResource(R.string.settings_relock_interval_subtitle)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Exactly 60 uses the one-hour string. Any other value goes into
                    // interval_minutes_format: 15 is shown with 15 filled in, and 120 would also
                    // go through the minutes format.
                    availableReLockIntervals.forEach { minutes ->
                        FilterChip(
                            selected = minutes == selectedReLockInterval,
                            onClick = { onReLockIntervalSelected(minutes) },
                            label = {
                                Text(
                                    if (minutes == 60) stringResource(R.string.interval_one_hour)
                                    else stringResource(R.string.interval_minutes_format, minutes)
                                )
                            },
                        )
                    }
                }
            }
            SettingsCard(stringResource(R.string.settings_pause_relock_title), stringResource(R.string.settings_pause_relock_subtitle)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    availablePauseDurations.forEach { duration ->
                        val selected = duration == selectedPauseDuration
                        // A chip is highlighted only when its value equals selectedPauseDuration
                        // exactly, so while selectedPauseDuration is NO_PAUSE no chip is
                        // highlighted.
                        FilterChip(
                            selected = selected,
                            onClick = { onPauseDurationSelected(if (selected) ReLockPreferences.NO_PAUSE else duration) },
                            label = { Text(stringResource(pauseLabel(duration))) },
                        )
                    }
                }
            }
            // This screen never reads permission state itself, so a card goes away only when the
            // caller recomputes its flag as false.
            if (exactAlarmMissing) {
                PermissionCard(R.string.settings_exact_alarm_title, R.string.settings_exact_alarm_text, R.string.settings_exact_alarm_action, onGrantExactAlarm)
            }
            if (isAutostartCandidate) {
                PermissionCard(R.string.settings_autostart_title, R.string.settings_autostart_text, R.string.autostart_open_settings, onOpenAutostart)
            }
            if (batteryOptimizationApproxActive) {
                PermissionCard(R.string.settings_battery_title, R.string.settings_battery_text, R.string.settings_battery_action, onExemptBatteryOptimization)
            }
        }
    }
}

/**
 * PAUSE_FOREVER, exactly 24 h (86,400,000 ms) and exactly 48 h each get their own label. Every
 * other value falls to the one-week label, so a 12-hour entry would also be labelled one week.
 */
private fun pauseLabel(durationMillis: Long): Int = when (durationMillis) {
    ReLockPreferences.PAUSE_FOREVER -> R.string.settings_pause_always
    TimeUnit.HOURS.toMillis(24) -> R.string.settings_pause_24h
    TimeUnit.HOURS.toMillis(48) -> R.string.settings_pause_48h
    else -> R.string.settings_pause_1w
}

@Composable
private fun PauseBanner(pauseUntilMillis: Long) {
    // PAUSE_FOREVER gets the indefinite text, and any other value is treated as epoch milliseconds
    // and formatted as a date and time.
    val detail = if (pauseUntilMillis == ReLockPreferences.PAUSE_FOREVER) {
        stringResource(R.string.settings_pause_banner_paused_indefinitely)
    } else {
        // The date is always formatted with the Spain Spanish locale (medium date, short time),
        // whatever the device locale is, and in the default time zone.
        val until = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale("es", "ES"))
            .format(Date(pauseUntilMillis))
        stringResource(R.string.settings_pause_banner_paused_until, until)
    }
    SettingsCard(
        title = stringResource(R.string.settings_pause_banner_paused),
        text = detail,
        containerColor = MaterialTheme.colorScheme.warningContainer,
        titleColor = MaterialTheme.colorScheme.warning,
    )
}

/**
 * This resolves the three string ids here, so callers pass plain R.string ids, and it turns the
 * action into a full-width button that calls onAction.
 */
@Composable
private fun PermissionCard(title: Int, text: Int, action: Int, onAction: () -> Unit) {
    SettingsCard(stringResource(title), stringResource(text)) {
        val label = stringResource(action)
        LumioButton(onClick = onAction, modifier = Modifier.fillMaxWidth()) { Text(label) }
    }
}

/**
 * Both colours default to the plain surface look, and PauseBanner overrides them. The 16 dp bottom
 * padding separates stacked cards, so callers add no Spacer between them.
 */
@Composable
private fun SettingsCard(
    title: String,
    text: String,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = containerColor),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = titleColor)
            Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The content runs inside the same Column, so its children also get the 8 dp spacing;
            // the empty default adds nothing.
            content()
        }
    }
}
