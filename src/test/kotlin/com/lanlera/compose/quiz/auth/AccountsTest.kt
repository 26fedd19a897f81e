/*
 * Runs the main account journeys through the UI against the replacement server, with Google
 * credentials answered by ShadowCredentialManager. The journeys are welcome routing, sign-up,
 * password reset, sign-in with a server error, e-mail verification, Google sign-in, sign-out and a
 * rejected stored session. Assertions read back the server's state: users, password hashes, the
 * outbox of e-mailed codes, and the token table that sessionUserId uses.
 */
package com.lanlera.compose.quiz.auth

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.google.ShadowCredentialManager

@Config(shadows = [ShadowCredentialManager::class])
class AccountsTest : AppTest() {

    /**
     * Looks up the token stored in the app's prefs in the server's token table; it is null when no
     * token is stored or the server no longer knows it.
     */
    private fun sessionUserId(): String? = EncryptedPrefsManager(app).getToken()?.let { server.state.tokens[it] }

    @Test
    fun welcomeSendsAPasswordAccountToSignIn() {
        launch()
        continueWith("ana@lumio.test")
        waitFor("¿Olvidaste tu contraseña?")
        waitFor("ana@lumio.test")
    }

    @Test
    fun signUpCreatesAnUnverifiedAccountAndAsksForItsCode() {
        launch()
        continueWith("eva@lumio.test")
        type("Nombre", "Eva Sanz")
        imeAction("Nombre")
        type("Contraseña", "eva-clave-1")
        type("Confirmar contraseña", "eva-clave-2")
        // The toggle may sit below the fold, so it is scrolled into view before being checked.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        imeAction("Confirmar contraseña")
        // Submitting with mismatched passwords must not create the account on the server.
        assertNull(server.state.userByEmail("eva@lumio.test"))
        type("Confirmar contraseña", "eva-clave-1")
        click("Crear cuenta")
        waitFor("Revisa tu correo")
        val user = server.state.userByEmail("eva@lumio.test")!!
        assertEquals("Eva Sanz", user.name)
        assertFalse(user.verified)
        assertTrue(server.state.matches("eva-clave-1", user.passwordHash))
    }

    @Test
    fun forgottenPasswordSetsANewOneAndReturnsToSignIn() {
        launch()
        continueWith("leo@lumio.test")
        click("¿Olvidaste tu contraseña?")
        imeAction("Correo")
        click("Enviar código")
        // The code is taken from the server's outbox, filtered by the forget-password type.
        typeCode(sentCode("leo@lumio.test", "forget-password"))
        click("Confirmar")
        type("Nueva contraseña", "leo-nueva-clave")
        type("Confirmar contraseña", "leo-nueva-clave")
        click("Restablecer contraseña")
        waitFor("Contraseña restablecida")
        waitFor("¿Olvidaste tu contraseña?")
        assertTrue(server.state.matches("leo-nueva-clave", server.state.userByEmail("leo@lumio.test")!!.passwordHash))
    }

    @Test
    fun signInShowsTheServersMessageThenReachesHome() {
        launch()
        continueWith("ana@lumio.test")
        type("Contraseña", "clave-olvidada")
        click("Iniciar sesión")
        // The wrong password's error text is the one the server's reply carries.
        waitFor("Correo o contraseña incorrectos")
        type("Contraseña", "clave-segura-1")
        click("Iniciar sesión")
        waitFor("Matemáticas")
        assertEquals("u-ana", sessionUserId())
    }

    @Test
    fun anUnverifiedAccountEntersItsEmailedCodeAndReachesHome() {
        launch()
        continueWith("nora@lumio.test")
        type("Contraseña", "clave-segura-3")
        click("Iniciar sesión")
        typeCode(sentCode("nora@lumio.test", "email-verification"))
        click("Confirmar")
        waitFor("Matemáticas")
        assertTrue(server.state.userByEmail("nora@lumio.test")!!.verified)
        assertEquals("u-nora", sessionUserId())
    }

    @Test
    fun googleSignInReachesHome() {
        // The shadow credential answer signs in the account that the server maps to u-gabi.
        launch()
        click("Continuar con Google")
        waitFor("Matemáticas")
        assertEquals("u-gabi", sessionUserId())
    }

    @Test
    fun signOutFromTheHomeMenuEndsTheSession() {
        signInAs("ana@lumio.test")
        val token = EncryptedPrefsManager(app).getToken()!!
        launch()
        waitFor("Matemáticas")
        compose.onNodeWithContentDescription("Avatar del usuario").performClick()
        click("Cerrar sesión")
        waitFor("Continuar con Google")
        // The stored token is cleared after welcome appears, so the test polls for it; the server
        // must also have dropped the token.
        compose.waitUntil { EncryptedPrefsManager(app).getToken() == null }
        assertFalse(server.state.tokens.containsKey(token))
    }

    @Test
    fun aRejectedSessionReturnsToWelcomeWithItsMessage() {
        signInAs("ana@lumio.test")
        // With the server's table emptied, the stored token is unknown there, so the app must drop
        // it and show the expiry message.
        server.state.tokens.clear()
        launch()
        waitFor("Tu sesión ha expirado")
        waitFor("Continuar con Google")
        assertNull(EncryptedPrefsManager(app).getToken())
    }
}
