package com.lanlera.compose.quiz.data

/**
 * AuthInterceptor re-reads BASE_URL on every request, so changing it changes which host receives
 * the token.
 */
object ApiConfig {
    /**
     * Base URL for the API.
     */
    var BASE_URL: String = "https://api.quizapp.example"
}
