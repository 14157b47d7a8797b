/*
 * Checks app navigation: each bottom-bar tab opens a screen recognised by a line of its text,
 * system back from each returns to Home, and the Library screen is still shown after the activity
 * is recreated.
 */
package dev.sollarel

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(stubs, compose)

    @Test
    fun startsOnHomeTheBarOpensEveryScreenAndBackReturnsHome() {
        compose.waitForText("Featured")
        // Each pair is a tab label and a line of text that only that tab's screen shows.
        val screens = listOf(
            "Search" to "Search apps",
            "GitHub" to "GitHub Releases",
            "Updates" to "Updates are fetched and verified in the background, then shown here for confirmation.",
            "Library" to "Installed apps. Managed apps are checked for updates from their source.",
            "Settings" to "Check for updates when the app starts",
        )
        for ((tab, marker) in screens) {
            compose.openTab(tab)
            compose.onNodeWithText(marker).assertExists()
            // Back is sent through the activity's dispatcher, the same path the system back
            // gesture takes.
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Featured").assertExists()
        }
        compose.openTab("Library")
        // Recreation must keep the selected tab instead of falling back to Home.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Installed apps. Managed apps are checked for updates from their source.")
    }
}
