/*
 * Topic area of the replacement server for Lumio's backend, which can't be had here: a category's
 * topics with the user's status and stored quiz state, and the user's in-progress topics.
 *
 * Status per user: BLOCKED in a PREMIUM category the user has not unlocked; ACTIVE while the stored
 * state is a quiz in progress (it has "phase"); else APPROVED when the latest final score is at
 * least PASS_MARK, FAILED when below; PENDING when never finished.
 */
package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** The pass mark: a final totalPoints (0..100) of at least this approves the topic. */
const val PASS_MARK = 51

private val DIFFICULTIES = setOf("BASIC", "INTERMEDIATE", "ADVANCED")

fun ServerState.latestScore(userId: String, topicId: String): FinalScore? =
    scores.lastOrNull { it.userId == userId && it.topicId == topicId }

fun ServerState.topicStatus(userId: String, topic: JsonObject): String {
    val id = topic.str("id")
    val category = topic.strOrNull("categoryId")?.let(::category)
    return when {
        category != null && !unlocked(userId, category) -> "BLOCKED"
        (records[userId to id]?.state as? JsonObject)?.containsKey("phase") == true -> "ACTIVE"
        else -> latestScore(userId, id)?.let { if (it.points >= PASS_MARK) "APPROVED" else "FAILED" } ?: "PENDING"
    }
}

/** The topics the user can play (not in a locked PREMIUM category), in seed order. */
fun ServerState.playableTopics(userId: String): List<JsonObject> =
    topics.filter { topic -> topic.strOrNull("categoryId")?.let(::category)?.let { unlocked(userId, it) } ?: true }

private fun ServerState.topicJson(userId: String, topic: JsonObject) = buildJsonObject {
    put("id", topic.str("id")); put("title", topic.str("title")); put("description", topic.str("description"))
    put("isActive", true); put("status", topicStatus(userId, topic))
    put("state", records[userId to topic.str("id")]?.state ?: JsonNull)
    put("categoryId", topic.strOrNull("categoryId")); put("parentId", JsonNull); put("childTopics", JsonArray(emptyList()))
}

/** An InProgressTopic (plus categoryId and attemptNumber) from a stored state with "phase". */
private fun ServerState.inProgressJson(record: TopicRecord): JsonObject {
    val saved = record.state as JsonObject
    val topic = topic(record.topicId)!!
    val category = topic.strOrNull("categoryId")?.let(::category)
    val phase = saved.strOrNull("phase") ?: "FIRST_PASS"
    val total = (saved[if (phase == "REVIEW") "reviewQueue" else "questions"] as? JsonArray)?.size ?: 0
    fun int(name: String) = (saved[name] as? JsonPrimitive)?.intOrNull
    return buildJsonObject {
        put("topicId", record.topicId); put("topicTitle", topic.str("title"))
        put("categoryTitle", category?.str("title") ?: "")
        put("categoryDifficulty", category?.strOrNull("difficulty")?.uppercase()?.takeIf { it in DIFFICULTIES } ?: "BASIC")
        put("status", topicStatus(record.userId, topic)); put("phase", phase); put("round", int("round") ?: 1)
        putJsonObject("progress") { put("current", (int("currentQuestionIndex") ?: 0).coerceIn(0, total)); put("total", total) }
        put("categoryId", category?.str("id")); put("attemptNumber", scores.count { it.userId == record.userId && it.topicId == record.topicId } + 1)
    }
}

fun LumioServer.topicRoutes() {
    route("GET", "/categories/{categoryId}/topics") { call ->
        val user = call.query["userId"]?.let { requireSelf(call, it) } ?: requireUser(call)
        val category = state.category(call.param("categoryId"))
            ?: throw HttpFailure(404, "Categoría no encontrada", "CATEGORY_NOT_FOUND")
        ok(buildJsonObject { put("topics", JsonArray(state.topicsOf(category.str("id")).map { state.topicJson(user.id, it) })) })
    }

    // Most recently saved first; the cursor is the offset of the next page.
    route("GET", "/users/{userId}/topics/in-progress") { call ->
        val user = requireSelf(call, call.param("userId"))
        val limit = call.intQuery("limit", 10).coerceIn(1, 50)
        val offset = call.query["cursor"]?.ifEmpty { null }?.let {
            it.toIntOrNull()?.takeIf { offset -> offset >= 0 } ?: throw HttpFailure(400, "Cursor no válido", "INVALID_CURSOR")
        } ?: 0
        val active = state.records.values
            .filter { it.userId == user.id && (it.state as? JsonObject)?.containsKey("phase") == true && state.topic(it.topicId) != null }
            .sortedWith(compareByDescending<TopicRecord> { it.updatedAt }.thenBy { it.topicId })
        val hasMore = offset + limit < active.size
        ok(buildJsonObject {
            put("data", JsonArray(active.drop(offset).take(limit).map { state.inProgressJson(it) }))
            putJsonObject("pagination") { put("nextCursor", if (hasMore) "${offset + limit}" else null); put("hasMore", hasMore) }
        })
    }
}
