/*
 * Drives the paid-category flow end to end against the test server. A signed-in user opens a
 * premium category, and the app creates or reuses a payment and shows its QR. The tests then
 * change the server's records or its clock and check what the screen shows. Status changes reach
 * the app in one of two ways: through the timed poll, which runs when the main looper is idled, or
 * through the check made when the activity is resumed.
 */
package com.lanlera.compose.quiz.payment

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.MainActivity
import java.time.Clock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.Payment

class PaymentTest : AppTest() {

    /** Signs Ana in, opens the premium category [title] from home's Premium tab and asks for its QR. */
    private fun openQr(title: String = "Arte"): ActivityScenario<MainActivity> {
        signInAs("ana@lumio.test")
        val scenario = launch()
        waitFor("Premium").performClick()
        waitFor(title).performClick()
        waitFor("Desbloquear por", substring = true).performScrollTo().performClick()
        waitFor("Escanea el QR con la app de tu banco")
        return scenario
    }

    /**
     * Sorted by expiry, oldest first, so after a QR is replaced the expired payment comes before
     * the new pending one.
     */
    private fun payments(): List<Payment> = server.state.payments.values.sortedBy { it.expiresAt }

    /** Lets the next status poll (2 s apart at first) run. */
    private fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * From RESUMED, moving to STARTED pauses the activity and moving to RESUMED resumes it. These
     * are the same callbacks as coming back from the browser.
     */
    private fun ActivityScenario<MainActivity>.returnToApp() {
        moveToState(Lifecycle.State.STARTED)
        moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun premiumCategoryOpensPaymentWithPendingQr() {
        openQr()
        waitFor("Expira en", substring = true)
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Código QR de pago")).fetchSemanticsNodes().isNotEmpty()
        }
        // The second tap on the unlock button must find this same record; the assertion at the end
        // compares the whole list against it.
        val payment = payments().single()
        assertEquals(listOf("u-ana", "cat-art", "PENDING"), listOf(payment.userId, payment.categoryId, payment.status))
        // Back to the detail and pay again: the pending payment is shown again, not a second one.
        compose.onNodeWithContentDescription("Atrás").performClick()
        waitFor("Desbloquear por", substring = true).performScrollTo().performClick()
        waitFor("Escanea el QR con la app de tu banco")
        assertEquals(listOf(payment), payments())
    }

    @Test
    fun expiredQrOffersNewOne() {
        openQr()
        // Eleven minutes ahead of the real clock, the server sees the QR as expired on the next
        // poll.
        server.state.clock = Clock.offset(Clock.systemUTC(), Duration.ofMinutes(11))
        nextPoll()
        waitFor("El QR expiró")
        // Back on the real clock, so the new payment gets a fresh, unexpired QR.
        server.state.clock = Clock.systemUTC()
        compose.onNodeWithText("Generar nuevo QR").performClick()
        waitFor("Escanea el QR con la app de tu banco")
        assertEquals(listOf("EXPIRED", "PENDING"), payments().map { it.status })
    }

    @Test
    fun cardReturnChecksStatus() {
        val scenario = openQr("El espacio")
        compose.onNodeWithText("Tarjeta").performClick()
        waitFor("Pagar con tarjeta").performScrollTo().performClick()
        val payment = payments().single()
        scenario.onActivity {
            // The card button starts one activity: a view intent for the server's checkout page of
            // this payment.
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse("${server.baseUrl}/payments/${payment.id}/checkout"), intent.data)
        }
        // The payment is still pending at this point, so the first return only asks whether the
        // payment was finished.
        scenario.returnToApp()
        waitFor("¿Completaste el pago?")
        waitFor("Si no terminaste, vuelve a abrir la página.")
        // Paid in the browser: the check made on return, not a timed poll, shows it.
        payment.status = "COMPLETED"
        scenario.returnToApp()
        waitFor("¡Categoría desbloqueada!")
    }

    @Test
    fun paidPaymentUnlocksAndOpensCategory() {
        val scenario = openQr()
        // Edits the server's record directly; the app sees the change only when nextPoll lets the
        // poll run.
        payments().single().status = "COMPLETED"
        nextPoll()
        waitFor("¡Categoría desbloqueada!")
        compose.onNodeWithText("Aceptar").performClick()
        waitFor("Pintores famosos")
        // The payment left the back stack: back goes home, where the category now opens directly.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Arte").performClick()
        waitFor("Pintores famosos")
    }
}
