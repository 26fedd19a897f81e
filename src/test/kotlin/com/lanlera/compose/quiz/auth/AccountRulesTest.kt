/*
 * Covers account rules that the happy paths don't reach: validation of e-mail, password and
 * confirmation fields; welcome routing for a Google-only account and for one with both Google and
 * a password; wrong and expired verification codes and the resend cooldown; which token a sign-in
 * reply stores; and a failed sign-out keeping the session. UI tests go through the replacement
 * server and the AuthSteps helpers, while the others call the field states and UserRepository
 * directly.
 */
package com.lanlera.compose.quiz.auth

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.signinsignup.ConfirmPasswordState
import com.lanlera.compose.quiz.signinsignup.EmailState
import com.lanlera.compose.quiz.signinsignup.FieldError
import com.lanlera.compose.quiz.signinsignup.PasswordState
import com.lanlera.compose.quiz.signinsignup.User
import com.lanlera.compose.quiz.signinsignup.UserRepository
import java.time.Clock
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountRulesTest : AppTest() {

    @Test
    fun emailAndPasswordRules() {
        // An address with spaces around it is accepted here; one whose domain has no dot is not.
        assertTrue(EmailState(" ana@lumio.test ").isValid)
        assertFalse(EmailState("ana@lumio").isValid)
        // Focus and enableShowErrors are set so the error is reported; seven characters fail with
        // the minimum 8 as the message argument.
        val password = PasswordState().apply { text = "1234567"; onFocusChange(true); enableShowErrors() }
        assertEquals(FieldError(R.string.error_password_too_short, listOf(8)), password.error)
        password.text = "12345678"
        // The confirmation is built on the password state itself, so its validity follows later
        // changes to the password text.
        val confirmation = ConfirmPasswordState(password).apply { text = "12345678"; onFocusChange(true); enableShowErrors() }
        assertTrue(confirmation.isValid)
        // Changing the password undoes a confirmation that matched it.
        password.text = "123456789"
        assertFalse(confirmation.isValid)
        assertEquals(FieldError(R.string.error_passwords_mismatch), confirmation.error)
    }

    @Test
    fun checkEmailBranches() {
        launch()
        type("Correo", "ana@lumio")
        compose.onNode(hasClickAction() and hasText("Continuar")).assertIsNotEnabled()
        continueWith("gabi@lumio.test")
        waitFor("Esta cuenta usa Google. Continúa con Google.")
        // A password beside Google still signs in with the password.
        server.state.userByEmail("leo@lumio.test")!!.google = true
        continueWith("leo@lumio.test")
        waitFor("¿Olvidaste tu contraseña?")
    }

    @Test
    fun wrongAndExpiredCodesAndTheResendCooldown() {
        launch()
        continueWith("nora@lumio.test")
        type("Contraseña", "clave-segura-3")
        click("Iniciar sesión")
        val code = sentCode("nora@lumio.test", "email-verification")
        // Adding 1 modulo 1,000,000 and padding to six digits gives a different code of the same
        // length; for example, 999999 becomes 000000.
        typeCode("%06d".format((code.toInt() + 1) % 1_000_000))
        click("Confirmar")
        waitFor("Código incorrecto. Te quedan 2 intentos")
        waitFor("Reenviar en 60 s")
        // Moves the server's clock 11 minutes ahead, so the real code is past its expiry.
        server.state.clock = Clock.offset(Clock.systemUTC(), Duration.ofMinutes(11))
        typeCode(code)
        click("Confirmar")
        waitFor("El código ha caducado o no existe; solicita uno nuevo")
        // The minute's cooldown passes and the first code's "sent" message goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // idleFor runs the looper's delayed tasks; the Compose clock is advanced separately for
        // the composition's own timers.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Código reenviado").assertDoesNotExist()
        // The outbox size before the resend, so sentCode only looks at codes sent after it.
        val sent = server.state.outbox.size
        click("Reenviar código")
        waitFor("Código reenviado")
        waitFor("Reenviar en 60 s")
        sentCode("nora@lumio.test", "email-verification", after = sent)
    }

    @Test
    fun tokenFromHeaderOrBody() {
        UserRepository.init(app)
        val prefs = EncryptedPrefsManager(app)
        // Builds a 200 reply by hand. A null token is written as JSON null, and a null header
        // leaves set-auth-token out.
        fun reply(header: String?, token: String?) = Response.Builder()
            .request(Request.Builder().url(server.baseUrl).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .apply { header?.let { header("set-auth-token", it) } }
            .body("""{"token":${token?.let { "\"$it\"" }},"user":{"id":"u-ana","name":"Ana","email":"ana@lumio.test"}}""".toResponseBody())
            .build()
        // When both carry a token, the header's token is the one stored.
        assertTrue(UserRepository.handleAuthResponse(reply("from-header", "from-body")) is User.LoggedInUser)
        assertEquals("from-header", prefs.getToken())
        UserRepository.handleAuthResponse(reply(null, "from-body"))
        assertEquals("from-body", prefs.getToken())
        // Clears storage, so the next case starts with no token.
        prefs.clearAll()
        // With no token anywhere, the user comes back unverified and nothing is stored.
        assertTrue(UserRepository.handleAuthResponse(reply(null, null)) is User.UnverifiedUser)
        assertNull(prefs.getToken())
    }

    @Test
    fun signOutFailingLeavesTheSession() {
        signInAs("ana@lumio.test")
        // Nothing is expected to listen on port 1, so logOut's request fails; it must then return
        // false and keep both token and user.
        ApiConfig.BASE_URL = "http://127.0.0.1:1"
        assertFalse(runBlocking { UserRepository.logOut() })
        assertNotNull(EncryptedPrefsManager(app).getToken())
        assertTrue(UserRepository.user is User.LoggedInUser)
    }
}
