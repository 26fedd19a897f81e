/*
 * Holds route strings for the overlay's screens, plus a builder that fills the results pattern's
 * placeholders.
 */
package com.lanlera.compose.quiz.overlay

import android.net.Uri

object OverlayDestinations {
    const val QUESTIONS_ROUTE = "questions"
    const val RESULTS_ROUTE = "results/{points}/{time}?topicName={topicName}&categoryName={categoryName}"
    const val UNLOCK_ROUTE = "unlock"
    const val REVIEW_INTERMISSION_ROUTE = "review_intermission"

    fun resultsRoute(
        points: Int,
        time: String,
        topicName: String? = null,
        categoryName: String? = null
    ): String {
        // A null name becomes the literal text null, so both query parameters are always present;
        // for example, topic "A B" encodes to A%20B.
        val encodedTopic = topicName?.let { Uri.encode(it) } ?: "null"
        val encodedCategory = categoryName?.let { Uri.encode(it) } ?: "null"
        // Points and time go in unencoded, so time must not contain a slash or question mark.
        return "results/$points/$time?topicName=$encodedTopic&categoryName=$encodedCategory"
    }
}
