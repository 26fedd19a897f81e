/*
 * Shows a PIN gate in unlock mode that checks entries against cachedPin when non-null.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lanlera.compose.quiz.pin.PinGate
import com.lanlera.compose.quiz.pin.PinGateMode
import com.lanlera.compose.quiz.signinsignup.UserRepository

@Composable
fun QuizUnlockScreen(
    onUnlockPressed: () -> Unit,
    onDismissRequest: () -> Unit,
    cachedPin: String?
) {
    // The verifier is remembered per cachedPin and rebuilt only when it changes; on success the
    // overlay refresh callback runs before onUnlockPressed.
    PinGate(
        mode = PinGateMode.UNLOCK,
        onSuccess = {
            OverlayService.invokeRefreshCallback()
            onUnlockPressed()
        },
        verifyPin = remember(cachedPin) {
            // Falls back to the stored PIN, read at the time of each check
            { pin: String -> pin == (cachedPin ?: UserRepository.getStoredPin()) }
        },
        onClose = onDismissRequest,
    )
}
