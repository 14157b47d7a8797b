/*
 * Runs MainActivity under Robolectric and Compose against local stub servers, checking what the
 * catalog screens and CatalogRepository show when the stubs answer, are closed or never answer.
 * Every test class here combines a StubRule and a Compose rule through appRule into one JUnit
 * rule. The UI tests read the on-screen state both through ViewModels taken from the activity and
 * through `compose.store`. After `stubs.catalog.close()`, later requests fail, so what shows next
 * comes from pages cached earlier in the same test.
 */
package dev.sollarel

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import dev.sollarel.data.ApiEndpoints
import dev.sollarel.data.CatalogRepository
import dev.sollarel.data.CuratedCategories
import dev.sollarel.data.CuratedCategory
import dev.sollarel.data.HttpStatusException
import dev.sollarel.data.StoreApp
import dev.sollarel.ui.catalog.CategoryViewModel
import dev.sollarel.ui.home.HomeViewModel
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(stubs, compose)

    /**
     * The first scrollable node is the screen's list. Buttons such as Next or Load more are
     * scrolled into view through it before they are clicked.
     */
    private val list get() = compose.onAllNodes(hasScrollAction()).onFirst()

    @Test
    fun homeShowsTheStubsAppsAndCategoriesCuratedFirst() {
        compose.waitForText("Quick Notes")
        val home = ViewModelProvider(compose.activity)[HomeViewModel::class.java].uiState.value
        // Curated titles (Essentials, Leisure) must come before the other categories, in exactly
        // this order.
        assertEquals(listOf("Essentials", "Leisure", "Tools", "Communication", "Media", "Games"), home.categories.map { it.title })
        assertEquals(listOf("Quick Notes", "File Keeper", "Calc Plus", "Torch"), home.featuredApps.map { it.name })
        compose.onNodeWithText("Essentials").assertExists()
    }

    @Test
    fun categoryPagesForwardAndBackAndShowsTheCachedPageWhenTheStubIsDown() {
        compose.waitForText("All apps")
        compose.onNodeWithText("All apps").performClick()
        val category = ViewModelProvider(compose.activity)[CategoryViewModel::class.java].uiState
        compose.waitFor { category.value.apps.isNotEmpty() }
        // Paging starts at page 1 of 4. Page and lastPage are compared as one pair so a failure
        // shows both.
        assertEquals(1 to 4, category.value.page to category.value.lastPage)
        list.performScrollToNode(hasText("Next"))
        compose.onNodeWithText("Next").performClick()
        compose.waitFor { category.value.page == 2 && !category.value.isLoading }
        compose.onNodeWithText("Page 2").assertExists()
        compose.onNodeWithText("Back").performClick()
        compose.waitFor { category.value.page == 1 && !category.value.isLoading }
        list.performScrollToNode(hasText("Quick Notes"))
        // From here the catalog stub refuses connections. Retry can then only show page 1 because
        // it was fetched a moment ago, and the screen marks it as offline.
        stubs.catalog.close()
        compose.onNodeWithContentDescription("Retry").performClick()
        compose.waitForText("Offline: showing the saved copy of this page.")
        compose.onNodeWithText("Quick Notes").assertExists()

        // Requests that Next or Retry supersede write nothing while the newer one still loads: one
        // with no cached page fails, one with a cached page falls back to it.
        ServerSocket(0, 3, InetAddress.getLoopbackAddress()).use { silent ->
            silent.soTimeout = 20
            // Returns the next request the app opens against the silent socket. The app stays
            // blocked on it until the test writes a reply or closes it.
            fun connection(): Socket {
                var socket: Socket? = null
                compose.waitFor { socket = runCatching { silent.accept() }.getOrNull(); socket != null }
                return socket!!
            }
            // Answers a request that a newer one has already replaced with a bare 503, then closes
            // it. The check afterwards expects the screen to be untouched: still page 2, still
            // loading, and no error message, because the newer request is still open.
            fun assertStillLoadingAfterFailing(superseded: Socket) {
                superseded.use { it.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n".toByteArray()) }
                // The reply is handled away from the UI thread, so a fixed pause gives it time to
                // run before the idle wait and the state check.
                Thread.sleep(300)
                compose.waitForIdle()
                assertEquals(listOf(2, true, null), category.value.run { listOf(page, isLoading, errorMessage) })
            }
            // commit() writes synchronously, so the next catalog request already goes to the
            // silent socket.
            context().getSharedPreferences(ApiEndpoints.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ApiEndpoints.CATALOG_KEY, "http://${silent.inetAddress.hostAddress}:${silent.localPort}").commit()
            list.performScrollToNode(hasText("Next"))
            compose.onNodeWithText("Next").performClick()
            // Page 2 was fetched earlier in this test. This wait expects it to finish even though
            // the endpoint now never answers.
            compose.waitFor { category.value.page == 2 && !category.value.isLoading }
            list.performScrollToNode(hasText("Next"))
            // Page 3 was never fetched, so its request has no cached page to fall back to.
            compose.onNodeWithText("Next").performClick()
            val uncached = connection()
            // Retry supersedes the page 3 request with one for page 2, which does have a cached
            // copy.
            compose.onNodeWithContentDescription("Retry").performClick()
            val cached = connection()
            assertStillLoadingAfterFailing(uncached)
            compose.onNodeWithContentDescription("Retry").performClick()
            // A third request supersedes the cached one. It is accepted and held open until the
            // failing reply for the cached request has been checked.
            connection().use { assertStillLoadingAfterFailing(cached) }
        }
    }

    @Test
    fun searchFindsByTextLoadsMoreUntilAllAreLoadedAndClears() {
        compose.waitForText("Featured")
        compose.openTab("Search")
        compose.onNode(hasSetTextAction()).performTextInput("org.example")
        compose.onNode(hasSetTextAction()).performImeAction()
        // "Results: 12" is the total for the submitted query "org.example".
        compose.waitForText("Results: 12")
        // The field text is replaced without pressing the IME action. The loaded results still
        // reach the same total of 12, so Load more keeps paging the query that was submitted.
        compose.onNode(hasSetTextAction()).performTextReplacement("Talk")
        repeat(2) {
            list.performScrollToNode(hasText("Load more"))
            compose.onNodeWithText("Load more").performClick()
            compose.waitFor { !compose.store.state.value.searching }
        }
        // Two Load more rounds bring the loaded list up to the full total shown earlier.
        assertEquals(12, compose.store.state.value.search?.apps?.size)
        list.performScrollToNode(hasText("All results are loaded"))
        list.performScrollToNode(hasSetTextAction())
        compose.onNodeWithContentDescription("Clear search").performClick()
        compose.waitFor { compose.store.state.value.search == null }
        compose.onNodeWithText("Results: 12").assertDoesNotExist()
    }

    @Test
    fun detailsShowScreenshotsWithPreviewReviewsAndShare() {
        compose.waitForText("Quick Notes")
        compose.onNodeWithText("Quick Notes").performClick()
        compose.waitFor { compose.store.state.value.selected?.reviews?.isNotEmpty() == true }
        // Both screenshots of the stub app must be in the tree before the first one is opened as a
        // preview.
        compose.waitFor { compose.onAllNodesWithContentDescription("Screenshot of Quick Notes").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithContentDescription("Screenshot of Quick Notes").onFirst().performClick()
        compose.onNodeWithText("Close").performClick()
        list.performScrollToNode(hasText("Fast and simple."))
        compose.onNodeWithContentDescription("Share").performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // Share starts a chooser. The wrapped intent's text must contain the package name.
        assertTrue(chooser.toString(), chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
            .getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("org.example.notes"))
        // After the activity is recreated, the selected app must still be the one that was open.
        compose.activityRule.scenario.recreate()
        compose.waitFor { compose.store.state.value.selected?.packageName == "org.example.notes" }
        compose.onNodeWithContentDescription("Share").assertExists()
    }

    @Test
    fun curatedSelectionCacheFallbackAndUnknownPackage() = runBlocking {
        val catalog = CatalogRepository.getInstance(context())
        val essentials = catalog.curatedCatalog(CuratedCategories.find("curated-essentials")!!).value
        assertEquals(listOf("org.example.notes", "org.example.messenger", "org.example.files", "org.example.mail"), essentials.apps.map { it.packageName })
        val apps = listOf(StoreApp("a", "A"), StoreApp("b", "B"), StoreApp("a", "A again"))
        // select drops a repeated package name and keeps the first entry, so "A again" is not in
        // the result.
        assertEquals(listOf("A", "B"), CuratedCategory("x", "X", null, listOf("s")).select(apps).map { it.name })
        // With a package list as the fifth argument, only listed apps that are present are
        // returned, in that list's order. "missing" is simply skipped.
        assertEquals(listOf("B"), CuratedCategory("x", "X", null, listOf("s"), listOf("b", "missing")).select(apps).map { it.name })

        val fresh = catalog.catalog("games", 1)
        stubs.catalog.close()
        // forceRefresh bypasses the fresh cached copy. With the stub closed, the result is the
        // cached games page flagged stale, holding the same packages.
        val fallback = catalog.catalog("games", 1, forceRefresh = true)
        assertTrue(fallback.stale)
        assertEquals(fresh.value.apps.map { it.packageName }, fallback.value.apps.map { it.packageName })
        assertFalse(fresh.stale)
        try {
            // No media page was ever cached and the server is closed, so the call must throw
            // IOException rather than return an empty page.
            catalog.catalog("media", 1)
            fail("no cache and no server")
        } catch (expected: java.io.IOException) {
        }
    }

    @Test
    fun anUnknownPackageShowsTheError() {
        compose.waitForText("Featured")
        try {
            // The repository reports an unknown package as HttpStatusException carrying status
            // 404.
            runBlocking { CatalogRepository.getInstance(context()).details("org.example.missing") }
            fail("404 expected")
        } catch (expected: HttpStatusException) {
            assertEquals(404, expected.status)
        }
        // The same 404 reached through openDetails shows "Not found." and leaves no app selected.
        compose.runOnUiThread { compose.store.openDetails("org.example.missing") }
        compose.waitForText("Not found.")
        assertNull(compose.store.state.value.selected)
    }
}
