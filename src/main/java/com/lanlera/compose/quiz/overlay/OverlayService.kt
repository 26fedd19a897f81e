package com.lanlera.compose.quiz.overlay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.WindowManager
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.setViewTreeOnBackPressedDispatcherOwner
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.navigation.compose.rememberNavController
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.signinsignup.UserRepository
import com.lanlera.compose.quiz.theme.LumioTheme

/**
 * The lock overlay: a foreground service that covers the screen with a focusable
 * TYPE_APPLICATION_OVERLAY window hosting [OverlayNavigation] until the quiz is finished or a
 * parent unlocks it. It is the lifecycle, saved-state, view-model and back-dispatcher owner of
 * that window; nothing feeds its dispatcher the back key, so back can't dismiss the lock.
 */
class OverlayService : Service(), LifecycleOwner, SavedStateRegistryOwner, ViewModelStoreOwner,
    OnBackPressedDispatcherOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    private val store = ViewModelStore()
    private var overlayView: ComposeView? = null
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val onBackPressedDispatcher = OnBackPressedDispatcher()

    override fun onCreate() {
        super.onCreate()
        savedStateController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification())
        // A lock already on screen stays as it is.
        if (overlayView == null) {
            showOverlayWindow(
                topicId = intent?.getStringExtra(EXTRA_TOPIC_ID).orEmpty(),
                isRelockSession = intent?.getBooleanExtra(EXTRA_RELOCK, false) ?: false
            )
        }
        return START_NOT_STICKY
    }

    private fun showOverlayWindow(topicId: String, isRelockSession: Boolean) {
        // A re-lock overlay came with no callback: none left from an earlier overlay runs at its close.
        if (isRelockSession) refreshCallback = null
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@OverlayService)
            setViewTreeSavedStateRegistryOwner(this@OverlayService)
            setViewTreeViewModelStoreOwner(this@OverlayService)
            setViewTreeOnBackPressedDispatcherOwner(this@OverlayService)
            setContent {
                LumioTheme {
                    OverlayNavigation(
                        navController = rememberNavController(),
                        hideOverlay = { hideOverlay(this@OverlayService) },
                        topicId = topicId,
                        isRelockSession = isRelockSession,
                        cachedPin = UserRepository.getStoredPin()
                    )
                }
            }
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )
        windowManager.addView(view, params)
        overlayView = view
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.overlay_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.overlay_notification_title))
            .setContentText(getString(R.string.overlay_notification_text))
            .setSmallIcon(R.drawable.ic_lumio_logo)
            .setOngoing(true)
            .build()
    }

    override fun onDestroy() {
        // However the overlay closes (results, finished quiz, PIN), the caller's lists refresh once.
        invokeRefreshCallback()
        overlayView?.let { windowManager.removeView(it) }
        overlayView = null
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        store.clear()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "lumio_overlay"
        private const val NOTIFICATION_ID = 4042
        private const val EXTRA_TOPIC_ID = "topic_id"
        private const val EXTRA_RELOCK = "relock"

        @Volatile
        private var refreshCallback: (() -> Unit)? = null

        /** Locks the screen on a topic the user chose; [callback] refreshes the caller's lists. */
        fun showOverlay(context: Context, topicId: String, callback: () -> Unit) {
            refreshCallback = callback
            start(context, Intent(context, OverlayService::class.java).putExtra(EXTRA_TOPIC_ID, topicId))
        }

        /** Locks the screen for the re-lock alarm; the backend names the topic. */
        fun showRelockOverlay(context: Context) {
            start(context, Intent(context, OverlayService::class.java).putExtra(EXTRA_RELOCK, true))
        }

        fun hideOverlay(context: Context) {
            context.stopService(Intent(context, OverlayService::class.java))
        }

        /** Runs the callback that came with [showOverlay] once; a later call finds none. */
        fun invokeRefreshCallback() {
            refreshCallback.also { refreshCallback = null }?.invoke()
        }

        private fun start(context: Context, intent: Intent) {
            context.applicationContext.startForegroundService(intent)
        }
    }
}
