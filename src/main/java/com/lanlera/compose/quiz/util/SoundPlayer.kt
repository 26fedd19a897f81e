/*
 * Plays feedback sounds from raw resources through one MediaPlayer slot; each new sound releases
 * the previous player, finished players release themselves, and release() frees any still held.
 */
package com.lanlera.compose.quiz.util

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import com.lanlera.compose.quiz.R

class SoundPlayer(private val context: Context) : ISoundPlayer {
    private var mediaPlayer: MediaPlayer? = null

    override fun playCorrectSound() {
        playSoundResource(R.raw.correct_sound)
    }

    override fun playIncorrectSound() {
        playSoundResource(R.raw.incorrect_sound)
    }

    private fun playSoundResource(resourceId: Int) {
        // Keep the previous player so it is released in the finally block once the new one is set up.
        val oldPlayer = mediaPlayer
        // Cleared first so a failed or null create leaves no stale reference to the player
        // released below.
        mediaPlayer = null
        try {
            mediaPlayer = MediaPlayer.create(context, resourceId)?.also { player ->
                player.setOnCompletionListener {
                    player.release()
                    // Checked so a newer player stored since then is not cleared.
                    if (mediaPlayer == player) mediaPlayer = null
                }
                player.start()
            }
        } catch (e: Exception) {
            Log.e("SoundPlayer", "Error playing sound resource: $resourceId", e)
        } finally {
            oldPlayer?.release()
        }
    }

    override fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
