/*
 * Drives the profile screens from the signed-in home: showing the account, editing the name,
 * changing the password and changing the PIN. Each change is checked on both sides, in the
 * server's records and in what the app keeps locally. The validation tests check which inputs
 * leave the confirm button disabled and which reach the server and come back as errors. The
 * helpers look texts up by string resource.
 */
package com.lanlera.compose.quiz.signinsignup

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The profile and its name, password and PIN changes, from home's menu against the replacement server. */
class ProfileTest : AppTest() {

    private fun text(id: Int) = app.getString(id)
    private fun press(id: Int) = compose.onNodeWithText(text(id)).performClick()
    /**
     * True when at least one node has the text. It neither waits nor fails, so absence can be
     * asserted after an idle.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Starts signed in as [email] and opens the profile from home's top-bar menu. */
    private fun openProfile(email: String = "ana@lumio.test") {
        signInAs(email)
        launch()
        val avatar = text(R.string.user_avatar)
        // The avatar appears only once home has loaded, so it is awaited before the click.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(avatar).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(avatar).performClick()
        waitFor(text(R.string.profile)).performClick()
        waitFor(text(R.string.profile_security))
    }

    /**
     * Finds the field by its label text and replaces its whole content, so a second call
     * overwrites the value rather than appending to it.
     */
    private fun type(label: Int, value: String) = compose.onNodeWithText(text(label)).performTextReplacement(value)

    private fun enterPin(digits: String, button: Int = R.string.next) {
        // Replaces the field's content, so digits left from an earlier step are not added to the
        // new ones.
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextReplacement(digits)
        press(button)
    }

    @Test
    fun profileShowsTheAccountAndOpensItsChanges() {
        openProfile()
        waitFor("Ana Pérez")
        waitFor("ana@lumio.test")
        // Ana's account has a password ("credential" in GET /api/check).
        waitFor(text(R.string.change_password)).performClick()
        waitFor(text(R.string.current_password))
        compose.onNodeWithContentDescription(text(R.string.back)).performClick()
        waitFor(text(R.string.change_pin_button)).performClick()
        // For an account with a PIN, the PIN change opens on the current-PIN step.
        waitFor(text(R.string.profile_personal_data_current_pin_title))
    }

    @Test
    fun aGoogleOnlyAccountHasNoPasswordToChange() {
        openProfile("gabi@lumio.test")
        waitFor("Gabi Ruiz")
        // The check's answer resumes on the main looper, which a read of the prefs doesn't run.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            EncryptedPrefsManager(app).getHasPassword() == false
        }
        // An idle first lets the screen recompose with the new flag before the button's absence is
        // asserted.
        compose.waitForIdle()
        assertTrue(!shows(text(R.string.change_password)))
    }

    @Test
    fun editNameSavesTheTrimmedNameAndGoesBack() {
        openProfile()
        waitFor("Ana Pérez").performClick()
        // Leading and trailing spaces are typed so that the saved value shows they were trimmed.
        type(R.string.name, "  Ana María  ")
        press(R.string.update_name)
        waitFor("Ana María")
        waitFor(text(R.string.profile_security))
        assertEquals("Ana María", server.state.userByEmail("ana@lumio.test")!!.name)
        assertEquals("Ana María", EncryptedPrefsManager(app).loadUserData()!!.name)
    }

    @Test
    fun changePasswordKeepsTheNewTokenAndTellsTheProfileOnce() {
        openProfile()
        val oldToken = EncryptedPrefsManager(app).getToken()
        waitFor(text(R.string.change_password)).performClick()
        // A wrong current password reaches the server and comes back as an error. Only the current
        // field is retyped below, so the new and repeated values must still be there for the
        // retry.
        type(R.string.current_password, "clave-equivocada")
        type(R.string.new_password, "nueva-clave-9")
        type(R.string.repeat_password, "nueva-clave-9")
        press(R.string.reset_password_button)
        waitFor("La contraseña actual no es correcta")
        type(R.string.current_password, "clave-segura-1")
        press(R.string.reset_password_button)
        waitFor(text(R.string.reset_password_success))
        val user = server.state.userByEmail("ana@lumio.test")!!
        // The server holds the new hash. The app keeps a new token in place of the old one, and
        // the server maps that token to the same user.
        assertTrue(server.state.matches("nueva-clave-9", user.passwordHash))
        val newToken = EncryptedPrefsManager(app).getToken()
        assertNotEquals(oldToken, newToken)
        assertEquals(user.id, server.state.tokens[newToken])
        // The message was consumed: coming back from another screen does not show it again.
        waitFor("Ana Pérez").performClick()
        compose.onNodeWithContentDescription(text(R.string.back)).performClick()
        waitFor(text(R.string.profile_security))
        compose.waitForIdle()
        assertTrue(!shows(text(R.string.reset_password_success)))
    }

    @Test
    fun changePinChecksTheCurrentPinThenSavesTheConfirmedOne() {
        openProfile()
        waitFor(text(R.string.change_pin_button)).performClick()
        // "Forgot PIN" gives the support contact.
        waitFor(text(R.string.forgot_pin)).performClick()
        waitFor("soporte@lumio.test")
        // The support contact is shown and dismissed before any PIN is typed.
        press(R.string.forgot_pin_dismiss)
        enterPin("1234")
        waitFor(text(R.string.change_pin_new_title))
        enterPin("5678")
        waitFor(text(R.string.change_pin_confirm_title))
        enterPin("5678", R.string.action_confirm)
        waitFor(text(R.string.change_pin_success))
        waitFor(text(R.string.profile_security))
        // The confirmed PIN is stored both on the server and through UserRepository.
        assertEquals("5678", server.state.userByEmail("ana@lumio.test")!!.pin)
        assertEquals("5678", UserRepository.getStoredPin())
    }

    @Test
    fun aNameMustBeNonBlankAndDifferentOnceTrimmed() {
        openProfile()
        waitFor("Ana Pérez").performClick()
        // Once trimmed, one name is empty and the other equals the saved name; both must keep the
        // button disabled.
        for (name in listOf("   ", " Ana Pérez ")) {
            type(R.string.name, name)
            compose.onNodeWithText(text(R.string.update_name)).assertIsNotEnabled()
        }
    }

    @Test
    fun aNewPasswordNeedsEightCharactersTheRepeatAndAChange() {
        openProfile()
        waitFor(text(R.string.change_password)).performClick()
        type(R.string.current_password, "clave-segura-1")
        // "corta-7" has seven characters, one short of the eight required.
        type(R.string.new_password, "corta-7")
        type(R.string.repeat_password, "corta-7")
        compose.onNodeWithText(text(R.string.reset_password_button)).assertIsNotEnabled()
        type(R.string.new_password, "nueva-clave-9")
        // Long enough, but the repeat differs in its last character.
        type(R.string.repeat_password, "nueva-clave-8")
        compose.onNodeWithText(text(R.string.reset_password_button)).assertIsNotEnabled()
        // Reusing the current password passes the local checks, so the button works, but the
        // rejection comes back as an error. The stored hash still matches the old password.
        type(R.string.new_password, "clave-segura-1")
        type(R.string.repeat_password, "clave-segura-1")
        press(R.string.reset_password_button)
        waitFor(text(R.string.error_password_same_as_current))
        assertTrue(server.state.matches("clave-segura-1", server.state.userByEmail("ana@lumio.test")!!.passwordHash))
    }

    @Test
    fun aNewPinMustDifferFromTheCurrentAndMatchItsConfirmation() {
        openProfile()
        waitFor(text(R.string.change_pin_button)).performClick()
        enterPin("1234")
        waitFor(text(R.string.change_pin_new_title))
        // A new PIN equal to the current one is rejected before the confirm step.
        enterPin("1234")
        waitFor(text(R.string.error_pin_same_as_current))
        enterPin("5678")
        waitFor(text(R.string.change_pin_confirm_title))
        // A confirmation that does not match sends the flow back to the new-PIN step, and the
        // server keeps the old PIN.
        enterPin("8765", R.string.action_confirm)
        waitFor(text(R.string.error_pin_mismatch))
        waitFor(text(R.string.change_pin_new_title))
        assertEquals("1234", server.state.userByEmail("ana@lumio.test")!!.pin)
    }

    @Test
    fun withoutAPinTheCurrentStepIsSkipped() {
        // This account has no PIN, so the flow opens straight on the new-PIN step.
        openProfile("leo@lumio.test")
        waitFor(text(R.string.change_pin_button)).performClick()
        waitFor(text(R.string.change_pin_new_title))
        enterPin("2468")
        waitFor(text(R.string.change_pin_confirm_title))
        enterPin("2468", R.string.action_confirm)
        waitFor(text(R.string.change_pin_success))
        assertEquals("2468", server.state.userByEmail("leo@lumio.test")!!.pin)
    }

    @Test
    fun theThirdWrongCurrentPinLocksTheStepWithACountdown() {
        openProfile()
        waitFor(text(R.string.change_pin_button)).performClick()
        // Three wrong current PINs count down as in the parent panel: 2 left, then 1 left, then a
        // 30 s lock. The lock disables Next and keeps a future lock time in UserRepository.
        enterPin("0000")
        waitFor("PIN incorrecto. Te quedan 2 intentos")
        enterPin("0000")
        waitFor("PIN incorrecto. Te quedan 1 intentos")
        enterPin("0000")
        waitFor("Demasiados intentos. Espera 30 s.")
        compose.onNodeWithText(text(R.string.next)).assertIsNotEnabled()
        assertTrue(UserRepository.getPinAccessLockedUntil() > System.currentTimeMillis())
    }
}
