/*
 * Quiz area of the replacement server for Lumio's backend, which can't be had here: a topic's
 * quizzes, the user's stored quiz state per topic (progress and final score) and the re-lock
 * pointer. Saving and reading a topic's state take the token of the user in the path: none is
 * refused with 401, another user's with 403.
 *
 * Re-lock: topics the user can play, in seed order. A final score moves the user's pointer to the
 * first topic after the finished one (wrapping round) that has no final score yet; when every one
 * has one (relockAllCompleted), the round starts again with the topic after the finished one, which
 * is then both relockNextTopicId and relockRestartTopicId.
 */
package stubs.server

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** The state the user last saved for a topic, verbatim. */
class TopicRecord(val userId: String, val topicId: String, var state: JsonElement, val createdAt: Instant, var updatedAt: Instant)

/** A finished attempt: totalPoints 0..100 and totalTime "m:ss". */
data class FinalScore(val userId: String, val topicId: String, val points: Int, val time: String, val at: Instant)

private class Relock(val next: String?, val allCompleted: Boolean, val restart: String?)

private fun ServerState.hasScore(userId: String, topicId: String) = scores.any { it.userId == userId && it.topicId == topicId }

private fun ServerState.relockOrder(userId: String) = playableTopics(userId).map { it.str("id") }

fun ServerState.allCompleted(userId: String): Boolean =
    relockOrder(userId).let { order -> order.isNotEmpty() && order.all { hasScore(userId, it) } }

/** The user's pointer; at first the first topic without a final score (or the first topic). */
fun ServerState.relockCurrent(userId: String): String? {
    val order = relockOrder(userId)
    return relockPointers[userId]?.takeIf { it in order } ?: order.firstOrNull { !hasScore(userId, it) } ?: order.firstOrNull()
}

private fun ServerState.advanceRelock(userId: String, finished: String): Relock {
    val order = relockOrder(userId)
    if (order.isEmpty()) return Relock(null, false, null)
    val from = order.indexOf(finished)
    val after = (1..order.size).map { order[(from + it) % order.size] }
    val all = allCompleted(userId)
    val next = after.firstOrNull { !hasScore(userId, it) } ?: after.first()
    relockPointers[userId] = next
    return Relock(next, all, next.takeIf { all })
}

private fun ServerState.userTopicJson(record: TopicRecord, relock: Relock? = null) = buildJsonObject {
    put("userId", record.userId); put("topicId", record.topicId); put("state", record.state)
    put("status", topicStatus(record.userId, topic(record.topicId)!!))
    put("createAt", iso(record.createdAt)); put("updateAt", iso(record.updatedAt))
    put("isCurrentRelock", relockCurrent(record.userId) == record.topicId)
    put("relockNextTopicId", relock?.next); put("relockAllCompleted", relock?.allCompleted ?: allCompleted(record.userId))
    put("relockRestartTopicId", relock?.restart)
}

/** The user and topic of a path; the token must be that user's. */
private fun LumioServer.pathTarget(call: Call): Pair<StubUser, String> {
    val user = state.users[call.param("userId")] ?: throw HttpFailure(404, "Usuario no encontrado", "USER_NOT_FOUND")
    val topic = state.topic(call.param("topicId")) ?: throw HttpFailure(404, "Tema no encontrado", "TOPIC_NOT_FOUND")
    if (requireUser(call).id != user.id) throw HttpFailure(403, "No tienes acceso a los datos de otro usuario", "FORBIDDEN")
    return user to topic.str("id")
}

fun LumioServer.quizRoutes() {
    route("GET", "/quizzes") { call ->
        requireUser(call)
        val topicId = call.query["topicId"]?.ifEmpty { null } ?: throw HttpFailure(400, "Falta el parámetro topicId")
        val topic = state.topic(topicId) ?: throw HttpFailure(404, "Tema no encontrado", "TOPIC_NOT_FOUND")
        val categoryName = topic.strOrNull("categoryId")?.let(state::category)?.str("title")
        val quizzes = state.quizzesOf(topicId).map {
            JsonObject(it + mapOf("topicName" to JsonPrimitive(topic.str("title")), "categoryName" to JsonPrimitive(categoryName)))
        }
        ok(buildJsonObject { put("quizzes", JsonArray(quizzes)) })
    }

    // {state} saves progress; {state: {stateQuiz, score: {totalTime, totalPoints}}} also records a final score.
    route("PATCH", "/user/{userId}/topic/{topicId}") { call ->
        val (user, topicId) = pathTarget(call)
        val saved = call.json["state"]?.takeIf { it !is JsonNull } ?: throw HttpFailure(400, "Falta el campo state")
        val score = (saved as? JsonObject)?.get("score") as? JsonObject
        val points = score?.let {
            (it["totalPoints"] as? JsonPrimitive)?.intOrNull?.takeIf { p -> p in 0..100 }
                ?: throw HttpFailure(400, "Puntuación no válida", "INVALID_SCORE")
        }
        val now = state.now()
        val record = state.records.getOrPut(user.id to topicId) { TopicRecord(user.id, topicId, saved, now, now) }
            .also { it.state = saved; it.updatedAt = now }
        if (score == null || points == null) return@route ok(state.userTopicJson(record))
        state.scores += FinalScore(user.id, topicId, points, score.strOrNull("totalTime") ?: "0:00", now)
        ok(state.userTopicJson(record, state.advanceRelock(user.id, topicId)))
    }

    route("GET", "/users/{userId}/topics/{topicId}") { call ->
        val (user, topicId) = pathTarget(call)
        val record = state.records[user.id to topicId] ?: throw HttpFailure(404, "No hay progreso guardado para este tema", "NOT_FOUND")
        ok(state.userTopicJson(record))
    }

    route("GET", "/users/{userId}/relock-current") { call ->
        val user = requireSelf(call, call.param("userId"))
        ok(buildJsonObject { put("topicId", state.relockCurrent(user.id)); put("allCompleted", state.allCompleted(user.id)) })
    }
}
