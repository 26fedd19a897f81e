package com.lanlera.compose.quiz.auth

import com.lanlera.compose.quiz.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

class AccountsTest : AppTest() {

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
        type("Contraseña", "eva-clave-1")
        type("Confirmar contraseña", "eva-clave-1")
        compose.onNode(isToggleable()).performScrollTo().performClick()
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
        click("Enviar código")
        typeCode(sentCode("leo@lumio.test", "forget-password"))
        click("Confirmar")
        type("Nueva contraseña", "leo-nueva-clave")
        type("Confirmar contraseña", "leo-nueva-clave")
        click("Restablecer contraseña")
        waitFor("Contraseña restablecida")
        waitFor("¿Olvidaste tu contraseña?")
        assertTrue(server.state.matches("leo-nueva-clave", server.state.userByEmail("leo@lumio.test")!!.passwordHash))
    }
}
