package com.lanlera.compose.quiz

import android.app.Application
import android.os.Handler
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.data.NetworkModule
import com.lanlera.compose.quiz.signinsignup.User
import com.lanlera.compose.quiz.signinsignup.UserRepository
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import stubs.server.LumioServer

/**
 * Runs the real app against the replacement server: the device has granted the overlay
 * permission and exempted the app from battery optimisation unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var server: LumioServer

    @Before
    fun startServer() {
        server = LumioServer().start()
        ApiConfig.BASE_URL = server.baseUrl
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(android.os.PowerManager::class.java))
            .setIgnoringBatteryOptimizations(app.packageName, true)
        restartComposeDispatcher()
    }

    /**
     * Robolectric drops the main looper's queue after each test; when that drops the callback that
     * Compose's per-process AndroidUiDispatcher.Main posted, the dispatcher (and with it the global
     * snapshot manager that applies state view models write) waits for ever. Post it again.
     */
    private fun restartComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(dispatcher)
        (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
    }

    @After
    fun stopServer() {
        server.stop()
        // The process outlives each test here: singletons built from this test's prefs go.
        NetworkModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(NetworkModule, null)
        UserRepository._user = User.NoUserLoggedIn
    }

    /** Stores a session for a seeded user, as a sign-in would, and returns its e-mail. */
    fun signInAs(email: String): String {
        val user = server.state.userByEmail(email)!!
        val prefs = EncryptedPrefsManager(app)
        prefs.saveToken(server.state.issueToken(user))
        prefs.saveUserData(user.id, user.name, user.email, user.pin)
        UserRepository.init(app)
        return email
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits for a node showing [text] (the app calls the server on other threads). */
    fun waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onNodeWithText(text, substring = substring)
    }
}
