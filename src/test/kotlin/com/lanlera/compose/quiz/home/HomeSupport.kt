package com.lanlera.compose.quiz.home

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.MainActivity
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.robolectric.Shadows.shadowOf
import stubs.server.TopicRecord

/** Stores [topicId] as a quiz [userId] left at question 2 of 3. */
internal fun AppTest.leaveInProgress(userId: String, topicId: String) {
    val state = JsonObject(mapOf(
        "phase" to JsonPrimitive("FIRST_PASS"),
        "questions" to JsonArray(List(3) { JsonObject(emptyMap()) }),
        "currentQuestionIndex" to JsonPrimitive(1),
    ))
    server.state.records[userId to topicId] = TopicRecord(userId, topicId, state, Instant.now(), Instant.now())
}

/** The topic of the lock overlay the app started last (Robolectric only records the intent). */
internal fun AppTest.overlayTopic(): String? {
    compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).peekNextStartedService() != null
    }
    return shadowOf(app).nextStartedService.getStringExtra("topic_id")
}

/**
 * Taps the first node showing [text] and returns the route the app asked for: the new back stack
 * entry's, or, while no screen is registered for it, the one navigate() names in its failure.
 */
internal fun AppTest.routeAfterTap(scenario: ActivityScenario<MainActivity>, text: String): String {
    val nav = scenario.navController()
    val failure = runCatching { compose.onAllNodesWithText(text)[0].performClick(); compose.waitForIdle() }.exceptionOrNull()
    if (failure is IllegalArgumentException) return Regex("route (\\S+)").find(failure.message!!)!!.groupValues[1]
    failure?.let { throw it }
    val entry = nav.currentBackStackEntry!!
    return entry.arguments!!.keySet().fold(entry.destination.route!!) { route, key ->
        route.replace("{$key}", entry.arguments!!.get(key).toString())
    }
}

/** MainActivity's NavHostController, which NavHost registers as an observer of the activity. */
@Suppress("UNCHECKED_CAST")
internal fun ActivityScenario<MainActivity>.navController(): NavController {
    lateinit var nav: NavController
    onActivity { activity ->
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>
        nav = observers.firstNotNullOf { (observer, _) ->
            observer.javaClass.declaredFields.firstOrNull { NavController::class.java.isAssignableFrom(it.type) }
                ?.apply { isAccessible = true }?.get(observer) as NavController?
        }
    }
    return nav
}
