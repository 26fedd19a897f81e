package com.lanlera.compose.quiz

import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.overlay.OverlayManager

/**
 * Plays a topic of the category screen: the lock overlay stays until the quiz unlocks the phone.
 * Afterwards the category's [callback] runs and the screen below is asked to refresh its
 * in-progress topics.
 */
internal class CategoryUnlockAction(
    private val overlayManager: OverlayManager,
    private val navController: NavHostController,
) : (String, () -> Unit) -> Unit {
    override fun invoke(topicId: String, callback: () -> Unit) {
        overlayManager.showOverlay(topicId) {
            callback()
            navController.previousBackStackEntry?.savedStateHandle?.set("refresh_in_progress", true)
        }
    }
}
