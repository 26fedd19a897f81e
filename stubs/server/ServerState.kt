/*
 * The replacement server's state (see LumioServer.kt), part of the stand-in for the backend that
 * can't be had here: users and their sessions, built from the seed with hashed passwords, the
 * seed's catalogue, and the data of each API area (its classes are declared in the area's file).
 * Everything is in memory; the members tests use are public.
 */
package stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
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
    val createdAt: Instant,
)

class ServerState(val seed: JsonObject) {
    private val random = SecureRandom()

    /** The server's time; tests may replace it (e.g. Clock.offset) to pass expiries. */
    var clock: Clock = Clock.systemUTC()

    fun now(): Instant = clock.instant()

    /** Users by id. */
    val users = ConcurrentHashMap<String, StubUser>()

    /** Session tokens to user ids. */
    val tokens = ConcurrentHashMap<String, String>()

    // Catalogue, in seed order.
    val categories: List<JsonObject> = seed.list("categories")
    val topics: List<JsonObject> = seed.list("topics")
    val quizzes: List<JsonObject> = seed.list("quizzes")

    /** Every e-mail code sent, oldest first (AuthRoutes.kt). */
    val outbox = CopyOnWriteArrayList<SentCode>()
    val codes = HashMap<Pair<String, String>, OneTimeCode>()

    /** PIN attempt counters by user id (PinRoutes.kt). */
    val pinGuards = HashMap<String, PinGuard>()

    /** Favourite category ids by user id (CategoryRoutes.kt). */
    val favorites = HashMap<String, MutableSet<String>>()

    /** Stored quiz state per (userId, topicId), final scores, re-lock pointers (QuizRoutes.kt). */
    val records = HashMap<Pair<String, String>, TopicRecord>()
    val scores = CopyOnWriteArrayList<FinalScore>()
    val relockPointers = HashMap<String, String>()

    /** Payments by id (PaymentRoutes.kt); a test may set one's status to "COMPLETED". */
    val payments = ConcurrentHashMap<String, Payment>()
    var paymentLifetimeMillis: Long = 10 * 60 * 1000L

    /** The update manifest as stored; its "url" is made absolute when served (ConfigRoutes.kt). */
    var updateManifest: JsonObject = seed.getValue("updateManifest").jsonObject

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
                createdAt = user.strOrNull("createdAt")?.let(Instant::parse) ?: now(),
            )
        }
    }

    fun userByEmail(email: String): StubUser? = users.values.firstOrNull { it.email.equals(email, true) }

    fun category(id: String): JsonObject? = categories.firstOrNull { it.str("id") == id }

    fun topic(id: String): JsonObject? = topics.firstOrNull { it.str("id") == id }

    fun topicsOf(categoryId: String): List<JsonObject> = topics.filter { it.strOrNull("categoryId") == categoryId }

    fun quizzesOf(topicId: String): List<JsonObject> = quizzes.filter { it.str("topicId") == topicId }

    fun questionCount(topicId: String): Int = quizzesOf(topicId).sumOf { it.getValue("questions").jsonArray.size }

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

    /** A random number below [bound], from the secure generator. */
    fun randomInt(bound: Int): Int = random.nextInt(bound)

    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).toHex()

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun JsonObject.list(name: String): List<JsonObject> =
        get(name)?.jsonArray?.map { it.jsonObject }.orEmpty()
}
