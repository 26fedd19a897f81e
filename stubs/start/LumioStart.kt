/*
 * The start command's host, not part of the app: runs the real MainActivity under Robolectric
 * (standing for the device) against the replacement server, writes a PNG of what the app shows to
 * target/lumio-start.png and prints the texts on it. The device reports the overlay permission as
 * granted and the app as exempt from battery optimisation, as the system screens do after the
 * user's grants.
 * Run with: mvn -B -q test -Dtest=LumioStart -Dsurefire.failIfNoSpecifiedTests=false -Dlumio.quietTests=false
 * Set -Dlumio.email=<a seeded user's e-mail> to start with that user's session.
 */
package stubs.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanlera.compose.quiz.MainActivity
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.signinsignup.UserRepository
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import stubs.google.ShadowCredentialManager
import stubs.server.LumioServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowCredentialManager::class])
class LumioStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = LumioServer().start()
        ApiConfig.BASE_URL = server.baseUrl
        ShadowSettings.setCanDrawOverlays(true)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.getSystemService(android.os.PowerManager::class.java))
            .setIgnoringBatteryOptimizations(app.packageName, true)
        System.getProperty("lumio.email")?.let { email ->
            val user = server.state.userByEmail(email) ?: error("No seeded user $email")
            EncryptedPrefsManager(app).apply {
                saveToken(server.state.issueToken(user))
                saveUserData(user.id, user.name, user.email, user.pin)
            }
            UserRepository.init(app)
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Lets the first requests to the server come back and the screen settle.
        repeat(20) {
            Thread.sleep(100)
            compose.waitForIdle()
        }
        scenario.onActivity { activity ->
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Every window on screen in order: the activity, then its dialogs or an overlay.
            windows().forEach { view ->
                canvas.save()
                if (view.width < screen.width || view.height < screen.height) {
                    // A dialog: dimmed background, window centred as the system places it.
                    canvas.drawColor(0x99000000.toInt())
                    canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                }
                view.draw(canvas)
                canvas.restore()
            }
            val png = File("target/lumio-start.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")
        }
        compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach { root ->
            printTexts(root)
        }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private fun printTexts(node: androidx.compose.ui.semantics.SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
