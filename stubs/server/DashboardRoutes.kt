/*
 * Dashboard area of the replacement server for Lumio's backend, which can't be had here: the
 * signed-in user's summary, computed from the stored topic states and final scores.
 *
 * Over the topics the user can play: topicsApproved / topicsTotal and globalProgressPercent;
 * averageScore over all final scores; averageScoreDelta = last week's average minus the week
 * before's (null with fewer than two weeks); bestLatestScore = best of each topic's latest score;
 * statusDistribution counts topic statuses (blocked = topics in locked PREMIUM categories);
 * scoreTrend = average final score per ISO week ("2026-W05"), oldest first; categories = the
 * playable categories with the percentage of their topics approved.
 */
package stubs.server

import java.time.ZoneOffset
import java.time.temporal.IsoFields
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

private fun isoWeek(score: FinalScore): String = score.at.atOffset(ZoneOffset.UTC).toLocalDate()
    .let { "%d-W%02d".format(it.get(IsoFields.WEEK_BASED_YEAR), it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)) }

fun LumioServer.dashboardRoutes() {
    route("GET", "/api/dashboard") { call ->
        val user = requireUser(call)
        val status = state.topics.associate { it.str("id") to state.topicStatus(user.id, it) }
        val playable = state.playableTopics(user.id).map { it.str("id") }
        val attempts = state.scores.filter { it.userId == user.id }
        val trend = attempts.groupBy(::isoWeek).toSortedMap().map { (week, list) -> week to list.map { it.points }.average().roundToInt() }
        val approved = playable.count { status[it] == "APPROVED" }
        fun percent(part: Int, whole: Int) = if (whole == 0) 0 else part * 100 / whole
        ok(buildJsonObject {
            putJsonObject("user") { put("id", user.id); put("memberSince", iso(user.createdAt)) }
            putJsonObject("summary") {
                put("globalProgressPercent", percent(approved, playable.size))
                put("topicsApproved", approved)
                put("topicsTotal", playable.size)
                put("averageScore", if (attempts.isEmpty()) 0 else attempts.map { it.points }.average().roundToInt())
                put("averageScoreDelta", if (trend.size < 2) null else trend.last().second - trend[trend.size - 2].second)
                put("bestLatestScore", playable.mapNotNull { state.latestScore(user.id, it)?.points }.maxOrNull() ?: 0)
                put("totalAttempts", attempts.size)
                put("lastActivityAt", state.records.values.filter { it.userId == user.id }.maxOfOrNull { it.updatedAt }?.let(::iso))
            }
            putJsonObject("statusDistribution") {
                put("approved", status.values.count { it == "APPROVED" }); put("failed", status.values.count { it == "FAILED" })
                put("inProgress", status.values.count { it == "ACTIVE" }); put("blocked", status.values.count { it == "BLOCKED" })
            }
            put("scoreTrend", JsonArray(trend.map { (week, average) -> buildJsonObject { put("period", week); put("averageScore", average) } }))
            put("categories", JsonArray(state.categories.filter { state.unlocked(user.id, it) }.map { category ->
                val topics = state.topicsOf(category.str("id"))
                buildJsonObject {
                    put("id", category.str("id")); put("title", category.str("title")); put("color", category.str("color"))
                    put("progressPercent", percent(topics.count { status[it.str("id")] == "APPROVED" }, topics.size))
                }
            }))
        })
    }
}
