/*
 * Models who is using the app: a verified account, an unverified one, a guest, or no one.
 */
package com.lanlera.compose.quiz.signinsignup

sealed class User {
    /**
     * Only this state carries a pin, which stays null unless one is given.
     */
    data class LoggedInUser(
        val id: String,
        val name: String,
        val email: String,
        val pin: String? = null,
    ) : User()

    data class UnverifiedUser(
        val id: String,
        val name: String,
        val email: String,
    ) : User()

    object GuestUser : User()
    object NoUserLoggedIn : User()
}
