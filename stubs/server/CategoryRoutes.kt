/*
 * Category area of the replacement server for Lumio's backend, which can't be had here: the
 * cursor-paged category list (all, PREMIUM or FAVORITES), one category, and favourites, with each
 * user's isFavorite and unlocked flags (a PREMIUM category is unlocked by a COMPLETED payment).
 */
package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** FREE categories always; PREMIUM ones once the user has a COMPLETED payment for them. */
fun ServerState.unlocked(userId: String, category: JsonObject): Boolean =
    category.str("type") != "PREMIUM" || payments.values.any {
        it.userId == userId && it.categoryId == category.str("id") && it.status == "COMPLETED"
    }

fun ServerState.isFavorite(userId: String, categoryId: String): Boolean = favorites[userId]?.contains(categoryId) == true

fun ServerState.categoryQuestions(categoryId: String): Int = topicsOf(categoryId).sumOf { questionCount(it.str("id")) }

/** A Category: the seed's fields with the user's flags and the question count. */
fun ServerState.categoryJson(userId: String, category: JsonObject): JsonObject = JsonObject(
    category + mapOf(
        "unlocked" to JsonPrimitive(unlocked(userId, category)),
        "isFavorite" to JsonPrimitive(isFavorite(userId, category.str("id"))),
        "totalQuestions" to JsonPrimitive(categoryQuestions(category.str("id"))),
    )
)

private fun ServerState.requireCategory(id: String): JsonObject =
    category(id) ?: throw HttpFailure(404, "Categoría no encontrada", "CATEGORY_NOT_FOUND")

fun LumioServer.categoryRoutes() {
    // Seed order; the cursor is the id of the last category of the previous page.
    route("GET", "/categories/paginated") { call ->
        val user = requireUser(call)
        val limit = call.intQuery("limit", 10).coerceIn(1, 50)
        val filter: (JsonObject) -> Boolean = when (call.query["filter"]?.ifEmpty { null }) {
            null, "ALL" -> { _ -> true }
            "PREMIUM" -> { category -> category.str("type") == "PREMIUM" }
            "FAVORITES" -> { category -> state.isFavorite(user.id, category.str("id")) }
            else -> throw HttpFailure(400, "Filtro no válido", "INVALID_FILTER")
        }
        val start = call.query["cursor"]?.ifEmpty { null }?.let { cursor ->
            state.categories.indexOfFirst { it.str("id") == cursor }.takeIf { it >= 0 }?.plus(1)
                ?: throw HttpFailure(400, "Cursor no válido", "INVALID_CURSOR")
        } ?: 0
        val matching = state.categories.drop(start).filter(filter)
        val page = matching.take(limit)
        val hasMore = matching.size > limit
        ok(buildJsonObject {
            put("categories", JsonArray(page.map { state.categoryJson(user.id, it) }))
            put("nextCursor", if (hasMore) page.last().str("id") else null)
            put("hasMore", hasMore)
        })
    }

    route("GET", "/categories/{id}") { call ->
        val user = requireUser(call)
        ok(state.categoryJson(user.id, state.requireCategory(call.param("id"))))
    }

    route("POST", "/categories/{id}/favorite") { call ->
        val user = requireUser(call)
        val id = state.requireCategory(call.param("id")).str("id")
        state.favorites.getOrPut(user.id) { mutableSetOf() } += id
        ok(buildJsonObject { put("categoryId", id); put("isFavorite", true) })
    }

    route("DELETE", "/categories/{id}/favorite") { call ->
        val user = requireUser(call)
        val id = state.requireCategory(call.param("id")).str("id")
        state.favorites[user.id]?.remove(id)
        ok(buildJsonObject { put("categoryId", id); put("isFavorite", false) })
    }
}
