/*
 * Shows the app's Compose screen, but only after a fixed order of gates: a pending mandatory
 * update blocks everything, then the overlay permission, autostart and battery prompts appear one
 * at a time, and only then the navigation host. Update results live in two StateFlows that
 * checkForAppUpdates writes and setContent reads, so a check that finishes later simply recomposes
 * the screen. onCreate starts the first check. onResume refreshes the overlay flag and checks
 * again at most once an hour while no mandatory update is pending. The optional update sheet is
 * drawn on top of whichever gated screen is showing.
 */
package com.lanlera.compose.quiz

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.data.NetworkModule
import com.lanlera.compose.quiz.config.SupportConfigRepository
import com.lanlera.compose.quiz.overlay.OverlayManager
import com.lanlera.compose.quiz.permissions.AutostartHelper
import com.lanlera.compose.quiz.permissions.AutostartPermissionDialog
import com.lanlera.compose.quiz.permissions.BatteryOptimizationDialog
import com.lanlera.compose.quiz.permissions.BatteryOptimizationHelper
import com.lanlera.compose.quiz.permissions.OverlayPermissionDialog
import com.lanlera.compose.quiz.permissions.requestNotificationPermissionIfNeeded
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.theme.LumioTheme
import com.lanlera.compose.quiz.update.AppUpdateRepository
import com.lanlera.compose.quiz.update.MandatoryUpdateDialog
import com.lanlera.compose.quiz.update.OptionalUpdateBottomSheet
import com.lanlera.compose.quiz.update.UpdateCheckResult
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
        /**
         * One hour, which is 3,600,000 ms, compared against elapsedRealtime differences in
         * onResume.
         */
        private val UPDATE_CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(1)
    }

    /** Observable permission state rendered in Compose */
    private val overlayPermissionGranted = MutableStateFlow(false)
    /**
     * Non-null replaces the whole UI with the blocking dialog and also stops onResume from
     * checking again.
     */
    private val mandatoryUpdateUrl = MutableStateFlow<String?>(null)
    private val optionalUpdateUrl = MutableStateFlow<String?>(null)
    /**
     * Held so that a second call cannot start an overlapping check while one is still running.
     */
    private var updateCheckJob: Job? = null
    /**
     * Set only after a check that did not fail, so a failure leaves it unchanged and a later
     * resume can retry. The initial 0 means no check has succeeded yet in this instance.
     */
    private var lastUpdateCheckTimestamp = 0L
    /**
     * Plain field, so it resets when the activity is recreated. Within one instance, it stops
     * later checks from showing the optional sheet again.
     */
    private var optionalUpdateDismissed = false
    /**
     * Assigned in onCreate before the first check. onResume always runs after onCreate, so its
     * call sees the field initialised.
     */
    private lateinit var updateRepository: AppUpdateRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        requestNotificationPermissionIfNeeded(this)
        ReLockScheduler(this).reconcilePendingReLock()

        val overlayManager = OverlayManager(this)
        val prefs = EncryptedPrefsManager(applicationContext)
        // Read once, and used only to pick the navigation start destination.
        val isLoggedIn = prefs.getToken() != null

        // Fetch the support contact info in the background; the result isn't waited on here.
        lifecycleScope.launch(Dispatchers.IO) {
            SupportConfigRepository.getContactInfo()
        }

        val okHttpClient = NetworkModule.getInstance(prefs.prefs)
        updateRepository = AppUpdateRepository(okHttpClient)
        checkForAppUpdates()

        setContent {
            val hasPermission by overlayPermissionGranted.collectAsState()
            val mandatoryDownloadUrl by mandatoryUpdateUrl.collectAsState()
            val optionalDownloadUrl by optionalUpdateUrl.collectAsState()
            // rememberSaveable keeps the dialog flags across configuration changes. The helpers
            // only supply the initial value.
            var showAutostartPrompt by rememberSaveable { mutableStateOf(AutostartHelper.shouldShowPrompt(this)) }
            var showBatteryPrompt by rememberSaveable { mutableStateOf(BatteryOptimizationHelper.shouldShowPrompt(this)) }
            // Copied to a local val because a delegated state property cannot be smart-cast. The
            // lambda then captures this composition's non-null URL.
            val pendingUpdateUrl = mandatoryDownloadUrl
            LumioTheme {
                if (pendingUpdateUrl != null) {
                    MandatoryUpdateDialog(
                        onUpdateClick = {
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pendingUpdateUrl)))
                            } catch (error: ActivityNotFoundException) {
                                Log.e(TAG, "No activity available to handle download URL", error)
                                Toast.makeText(
                                    this@MainActivity,
                                    R.string.error_network_connection,
                                    Toast.LENGTH_LONG,
                                ).show()
                            }
                        },
                        onCloseClick = {
                            finishAffinity()
                            finish()
                        },
                    )
                } else {
                    // The first true branch wins. For example, with overlay permission granted and
                    // both prompt flags true, the autostart dialog shows first, and the battery
                    // dialog waits until that flag is cleared.
                    when {
                        !hasPermission -> OverlayPermissionDialog(onRequestPermission = { requestOverlayPermission() })
                        showAutostartPrompt -> {
                            // The prompt is marked as shown before settings open, so it is not
                            // offered again in later sessions. Clearing the local flag moves the
                            // when to the next gate.
                            AutostartPermissionDialog(onOpenSettings = {
                                AutostartHelper.markPromptShown(this@MainActivity)
                                AutostartHelper.openSettings(this@MainActivity)
                                showAutostartPrompt = false
                            })
                        }
                        showBatteryPrompt -> {
                            BatteryOptimizationDialog(onRequestPermission = {
                                BatteryOptimizationHelper.markPromptShown(this@MainActivity)
                                BatteryOptimizationHelper.requestExemption(this@MainActivity)
                                showBatteryPrompt = false
                            })
                        }
                        else -> {
                            LumioNavHost(
                                navController = rememberNavController(),
                                overlayManager = overlayManager,
                                prefs = prefs,
                                startDestination = if (isLoggedIn) Destinations.HOME_ROUTE else Destinations.WELCOME_ROUTE,
                            )
                        }
                    }
                    // The same local copy is used for smart-casting. Because this sits after the
                    // when, the sheet can appear over a permission dialog as well as over the
                    // navigation host.
                    val pendingOptionalUrl = optionalDownloadUrl
                    if (pendingOptionalUrl != null) {
                        OptionalUpdateBottomSheet(
                            onUpdateClick = {
                                optionalUpdateDismissed = true
                                optionalUpdateUrl.value = null
                                try {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pendingOptionalUrl)))
                                } catch (error: ActivityNotFoundException) {
                                    Log.e(TAG, "No activity available to handle download URL", error)
                                    Toast.makeText(
                                        this@MainActivity,
                                        R.string.error_network_connection,
                                        Toast.LENGTH_LONG,
                                    ).show()
                                }
                            },
                            onDismiss = {
                                optionalUpdateDismissed = true
                                optionalUpdateUrl.value = null
                            },
                        )
                    }
                }
            }
        }
    }

    private fun checkForAppUpdates() {
        // onResume runs right after onCreate, so this check drops the duplicate call while the
        // first one is still active.
        if (updateCheckJob?.isActive == true) return
        updateCheckJob = lifecycleScope.launch {
            val result = updateRepository.checkForUpdate()
            // Failed results skip the timestamp. Any other result, including one that finds no
            // update, restarts the hour.
            when (result) {
                is UpdateCheckResult.Failed -> Unit
                else -> lastUpdateCheckTimestamp = SystemClock.elapsedRealtime()
            }
            when (result) {
                is UpdateCheckResult.MandatoryUpdate -> {
                    // The optional URL is cleared so the bottom sheet cannot stay under the
                    // mandatory dialog.
                    optionalUpdateUrl.value = null
                    mandatoryUpdateUrl.value = result.downloadUrl
                }
                is UpdateCheckResult.OptionalUpdate -> {
                    // A mandatory update always takes priority over the optional prompt
                    if (!optionalUpdateDismissed && mandatoryUpdateUrl.value == null) {
                        optionalUpdateUrl.value = result.downloadUrl
                    }
                }
                else -> Unit
            }
        }
    }

    private fun requestOverlayPermission() {
        // Opens this app's overlay settings page. The outcome is picked up when onResume runs
        // after the user comes back.
        startActivity(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName"),
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so granting the permission in settings recomposes the screen
        // past the overlay dialog.
        overlayPermissionGranted.value = Settings.canDrawOverlays(this)
        val now = SystemClock.elapsedRealtime()
        // Worked example: with a last check at 1,000,000 ms, a resume at 4,000,000 gives
        // 3,000,000, which is not over 3,600,000, so there is no check. A resume at 4,700,000
        // gives 3,700,000, so a check runs. While the timestamp is still 0, this depends on device
        // uptime being over an hour.
        if (
            mandatoryUpdateUrl.value == null &&
            now - lastUpdateCheckTimestamp > UPDATE_CHECK_INTERVAL_MS
        ) {
            checkForAppUpdates()
        }
    }
}
