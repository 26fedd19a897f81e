/*
 * Drives the home screen against the test server: each UI test signs Ana in, launches MainActivity
 * and waits for "Matemáticas" before acting, and seeds or removes server records to change what
 * the screen should show. The continue row is driven by TopicRecord entries that leaveInProgress
 * stores, and where a tap leaves home, the result is read back through overlayTopic and
 * routeAfterTap instead of from the target screen. The last test skips the UI and drives
 * HomeViewModel directly, with an OkHttp interceptor that counts category requests and can make
 * them fail.
 */
package com.lanlera.compose.quiz.home

import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.signinsignup.CategoryRepository
import com.lanlera.compose.quiz.signinsignup.HomeViewModel
import com.lanlera.compose.quiz.signinsignup.UserRepository
import com.lanlera.compose.quiz.topic.TopicRepository
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    /**
     * True when no node shows exactly [text] right now; fetchSemanticsNodes does not wait, so a
     * check for a node going away must sit inside waitUntil.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun homeShowsTheCategoriesAndPlaysTheContinueRowInTheOverlay() {
        // The record must exist before launch so that home's first load of the continue row finds
        // it.
        leaveInProgress("u-ana", "top-sums")
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
        waitFor("Continúa donde te quedaste")
        waitFor("Jugar").performClick()
        // Tapping "Jugar" only starts the overlay service, so the test checks the topic_id the
        // intent carries.
        assertEquals("top-sums", overlayTopic())

        // The quiz is finished in the overlay, which then calls back: the row reloads without it.
        server.state.records.remove("u-ana" to "top-sums")
        // The callback makes home reload the row from the server, so the record is removed first;
        // otherwise the row would come back unchanged.
        OverlayService.invokeRefreshCallback()
        compose.waitUntil(5_000) { gone("Continúa donde te quedaste") }
    }

    @Test
    fun pullingTheGridDownReloadsItsLists() {
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
        // The row is absent before the record is seeded, so its appearance after the swipe shows
        // that the pull reloaded the lists.
        assertTrue(gone("Continúa donde te quedaste"))
        leaveInProgress("u-ana", "top-sums")
        // The grid is the node with a scroll-to-index action; swiping it down starts the pull to
        // refresh.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        waitFor("Continúa donde te quedaste")
    }

    @Test
    fun tabsFilterTheGridAndALockedPremiumCategoryAsksForPayment() {
        signInAs("ana@lumio.test")
        val scenario = launch()
        waitFor("Matemáticas")
        // Premium shows El espacio without Matemáticas, Favoritas is empty for Ana and Todas
        // restores the grid; Premium is chosen again at the end so that El espacio is on screen
        // for the tap below.
        waitFor("Premium").performClick()
        waitFor("El espacio")
        assertTrue(gone("Matemáticas"))
        waitFor("Favoritas").performClick()
        waitFor("Aún no tienes favoritas")
        waitFor("Todas").performClick()
        waitFor("Matemáticas")
        waitFor("Premium").performClick()
        waitFor("El espacio")

        // A category unlocked by a payment comes back as a saved-state result and opens directly.
        scenario.navController().currentBackStackEntry!!.savedStateHandle["unlocked_category_id"] = "cat-space"
        // With the result key set on the current entry, the locked El espacio opens its category
        // rather than payment; routeAfterTap fills the entry's arguments into the route pattern,
        // which gives category/cat-space.
        assertEquals("category/cat-space", routeAfterTap(scenario, "El espacio"))
        // The back arrow only exists once the category screen is composed.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Atrás").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Atrás").performClick()
        // Arte has no unlocked result, so the tap asks for the payment route.
        assertEquals("payment/cat-art", routeAfterTap(scenario, "Arte"))
    }

    @Test
    fun theMenuSignsOut() {
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
        compose.onNodeWithContentDescription("Avatar del usuario").performClick()
        waitFor("Cerrar sesión").performClick()
        waitFor("Continuar con Google")
        // The UI may reach the sign-in screen before the stored token is cleared, so the token is
        // polled.
        compose.waitUntil(5_000) { UserRepository.prefsManager.getToken() == null }
    }

    @Test
    fun categoryPagingStopsAtTheLastPageAndPausesAfterAFailure() {
        // With nobody signed in, the carousel has nothing to load and does not stay loading.
        HomeViewModel(UserRepository, CategoryRepository, TopicRepository).apply {
            // With nobody signed in, this call must not leave the carousel flagged as loading.
            loadNextPageInProgress()
            assertFalse(uiState.value.isInProgressLoading)
        }
        signInAs("ana@lumio.test")
        // A thread-safe list, because the interceptor may run on a thread other than the test's.
        val paths = CopyOnWriteArrayList<String>()
        var down = false
        // newBuilder keeps the signed-in client's configuration and adds this interceptor. The
        // interceptor records each path before it checks down, so a failed request is still
        // counted.
        val client = UserRepository.client.newBuilder().addInterceptor { chain ->
            paths += chain.request().url.encodedPath
            if (down) throw IOException("down")
            chain.proceed(chain.request())
        }.build()
        // The repositories are re-initialised with the counting client before the view model is
        // built, so that all of its requests go through the interceptor.
        CategoryRepository.init(client, app)
        TopicRepository.init(client, app)
        val home = HomeViewModel(UserRepository, CategoryRepository, TopicRepository)
        // Runs one load, then idles the main looper until isLoadingNextPage drops; there is no
        // timeout, so a load that never ends hangs the test.
        fun page(load: () -> Unit) {
            load()
            while (home.uiState.value.isLoadingNextPage) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        // Counts only paginated category requests, so topic and continue-row calls do not change
        // the totals.
        fun requests() = paths.count { it == "/categories/paginated" }

        // The first page brings 10 categories, the second brings the last 2 (12 in all, hasMore
        // false), and a third call sends nothing, so 2 requests.
        page(home::loadNextPage)
        assertEquals(10, home.uiState.value.categories.size)
        page(home::loadNextPage)
        assertEquals(12, home.uiState.value.categories.size)
        assertFalse(home.uiState.value.hasMore)
        page(home::loadNextPage)
        assertEquals(2, requests())

        // A failed page holds the next ones back for a while; another tab starts afresh.
        down = true
        // Selecting tab 1 while down fails and sets categoryError; its request is still counted,
        // which gives 3.
        page { home.onTabSelected(1) }
        assertNotNull(home.uiState.value.categoryError)
        down = false
        // The next-page call right after the failure is held back, so the count stays at 3.
        page(home::loadNextPage)
        assertEquals(3, requests())
        // A tab change resets paging: one new request brings a first page of 10, which gives 4.
        page { home.onTabSelected(0) }
        assertEquals(4, requests())
        assertEquals(10, home.uiState.value.categories.size)
    }
}
