/*
 * Forwards show and hide requests to OverlayService with the stored Context, passing the topic id
 * and callback through unchanged.
 */
package com.lanlera.compose.quiz.overlay

import android.content.Context

class OverlayManager(private val context: Context) {
    
    fun showOverlay(topicId: String, callback: () -> Unit) {
        OverlayService.showOverlay(context, topicId, callback)
    }
    
    fun hideOverlay() {
        OverlayService.hideOverlay(context)
    }
}
