/*
 * Search area of the replacement server for Lumio's backend, which can't be had here: topics and
 * categories whose title contains the query, ignoring case and accents, in seed order, paged by a
 * 1-based page number, with the user's favourite and unlocked flags.
 */
package stubs.server

import java.text.Normalizer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private val MARKS = Regex("\\p{M}+")

private fun fold(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(MARKS, "").lowercase()

/** {"totalCount", "items"} of the items whose title contains the call's q, page `page` of `limit`. */
private fun Call.search(items: List<JsonObject>, json: (JsonObject) -> JsonObject): Reply {
    val page = intQuery("page", 1)
    val limit = intQuery("limit", 10)
    if (page < 1 || limit !in 1..50) throw HttpFailure(400, "Paginación no válida", "INVALID_PAGINATION")
    val q = fold(query["q"].orEmpty().trim())
    val found = items.filter { fold(it.str("title")).contains(q) }
    return ok(buildJsonObject {
        put("totalCount", found.size)
        put("items", JsonArray(found.drop((page - 1) * limit).take(limit).map(json)))
    })
}

private fun ServerState.flags(userId: String, category: JsonObject) = buildJsonObject {
    put("type", category.str("type")); put("price", category.strOrNull("price")?.toDouble()); put("color", category.str("color"))
    put("isFavorite", isFavorite(userId, category.str("id"))); put("unlocked", unlocked(userId, category))
}

fun LumioServer.searchRoutes() {
    route("GET", "/search/topics") { call ->
        val user = requireUser(call)
        call.search(state.topics) { topic ->
            val category = state.category(topic.str("categoryId"))!!
            buildJsonObject {
                put("id", topic.str("id")); put("title", topic.str("title")); put("isActive", true)
                put("totalQuestions", state.questionCount(topic.str("id"))); put("categoryId", category.str("id"))
                put("category", JsonObject(mapOf("id" to category.getValue("id"), "title" to category.getValue("title")) + state.flags(user.id, category)))
            }
        }
    }

    route("GET", "/search/categories") { call ->
        val user = requireUser(call)
        call.search(state.categories) { category ->
            val id = category.str("id")
            JsonObject(buildJsonObject {
                put("id", id); put("title", category.str("title")); put("difficulty", category.strOrNull("difficulty"))
                put("totalTopics", state.topicsOf(id).size); put("totalQuestions", state.categoryQuestions(id))
            } + state.flags(user.id, category))
        }
    }
}
