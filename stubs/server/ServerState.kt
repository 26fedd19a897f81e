/*
 * The replacement server's state (see LumioServer.kt): users and their sessions, built from the
 * seed, with hashed passwords. Each API area keeps its own data beside it.
 */
package stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StubUser(
    val id: String,
    var name: String,
    val email: String,
    var passwordHash: String?,
    var verified: Boolean,
    var google: Boolean,
    var pin: String?,
)

class ServerState(val seed: JsonObject) {
    private val random = SecureRandom()

    /** Users by id. */
    val users = ConcurrentHashMap<String, StubUser>()

    /** Session tokens to user ids. */
    val tokens = ConcurrentHashMap<String, String>()

    init {
        seed["users"]?.jsonArray?.forEach { element ->
            val user = element.jsonObject
            users[user.str("id")] = StubUser(
                id = user.str("id"),
                name = user.str("name"),
                email = user.str("email"),
                passwordHash = user["password"]?.jsonPrimitive?.content?.let(::hash),
                verified = user["verified"]?.jsonPrimitive?.booleanOrNull ?: true,
                google = user["google"]?.jsonPrimitive?.booleanOrNull ?: false,
                pin = user["pin"]?.jsonPrimitive?.content,
            )
        }
    }

    fun userByEmail(email: String): StubUser? = users.values.firstOrNull { it.email.equals(email, true) }

    fun hash(password: String): String {
        val salt = ByteArray(8).also(random::nextBytes).toHex()
        return salt + ":" + digest(salt + password)
    }

    fun matches(password: String, stored: String?): Boolean =
        stored != null && digest(stored.substringBefore(':') + password) == stored.substringAfter(':')

    /** A new session token for the user. */
    fun issueToken(user: StubUser): String =
        ByteArray(24).also(random::nextBytes).toHex().also { tokens[it] = user.id }

    fun newId(prefix: String): String = prefix + ByteArray(6).also(random::nextBytes).toHex()

    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).toHex()

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
