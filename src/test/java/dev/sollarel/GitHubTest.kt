/*
 * Tests the GitHub screen and the GitHub policy helpers against the stubs. Rejected or unknown
 * repository URLs show errors. Opening a real release list saves the repository, and an APK asset
 * installed from it lands in the update queue with GitHub as its source. The Termux app page shows
 * the latest release and a recommended asset. A pure test pins the release, asset, version, URL
 * and catalog rules with small made-up releases.
 */
package dev.sollarel

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import dev.sollarel.data.GitHubAsset
import dev.sollarel.data.GitHubCatalog
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubReleasePolicy
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.GitHubUrlPolicy
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.StoreRepository
import dev.sollarel.updates.model.QueueState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GitHubTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(stubs, compose)

    /**
     * Replaces whatever URL is in the field, rather than appending to it, then opens that
     * repository's releases.
     */
    private fun load(url: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(url)
        compose.onNodeWithText("Open releases").performClick()
    }

    @Test
    fun addByUrlListsAndSavesReleasesAndAnAssetInstallsIntoTheQueue() {
        compose.waitForText("Featured")
        compose.openTab("GitHub")
        load("https://github.com/owner")
        // An owner with no repository part is refused before any lookup.
        compose.waitForText("This is not a GitHub repository URL.")
        load("https://github.com/nobody/nothing")
        compose.waitForText("Not found.")
        load("https://github.com/TeamNewPipe/NewPipe/releases")
        compose.waitForText("NewPipe 0.28.1 beta")
        // Only the repository whose releases loaded is saved. The two refused URLs are not.
        assertEquals(listOf(GitHubRepository("TeamNewPipe", "NewPipe")), StoreRepository.getInstance(context()).githubRepositories())

        compose.scrollTo("NewPipe 0.28.0")
        compose.onNodeWithText("NewPipe 0.28.0").performClick()
        compose.onNodeWithText("NewPipe_v0.28.0.apk").assertExists()
        compose.onNodeWithText("Install APK").performClick()
        // After Install APK, more than one node can read "Install", so the last one is clicked.
        compose.onAllNodesWithText("Install").onLast().performClick()
        // Runs the scheduled download job. Without it, the queued item would not reach
        // READY_TO_INSTALL.
        compose.runScheduledJobs()
        val item = compose.queued("org.schabi.newpipe")
        // The queued item records the GitHub source together with the repository owner and the
        // release id from the stub.
        assertEquals(listOf(QueueState.READY_TO_INSTALL, ManagedSource.GITHUB, "TeamNewPipe", 5000L),
            listOf(item.state, item.source, item.githubRepositoryOwner, item.githubReleaseId))

        // Going back returns to the GitHub list, where the saved repositories section and its
        // remove buttons are shown.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.scrollTo("Saved repositories")
        compose.onNodeWithContentDescription("Remove TeamNewPipe/NewPipe").performClick()
        compose.waitFor { StoreRepository.getInstance(context()).githubRepositories().isEmpty() }
    }

    @Test
    fun theAppPageShowsTheLatestReleaseAndTheAssetRecommendedForTheDevice() {
        compose.waitForText("Featured")
        compose.openTab("GitHub")
        compose.waitForText("Termux")
        compose.onNodeWithText("Termux").performClick()
        compose.waitFor { compose.store.state.value.githubApp.releases.isNotEmpty() }
        val app = compose.store.state.value.githubApp
        assertEquals("v0.118.2", app.latestRelease?.tagName)
        assertEquals(3, app.apkAssets.size)
        // The recommendation depends on the ABIs of the device the test runs on. For these stub
        // assets that is the universal APK.
        val recommended = app.recommendedAsset(android.os.Build.SUPPORTED_ABIS.toList())!!
        assertEquals("termux-app_v0.118.2+github-debug_universal.apk", recommended.name)
        compose.onNodeWithText(recommended.name).assertExists()
        compose.onNodeWithText("Recommended for this device", substring = true).assertExists()
        compose.onNodeWithText("Releases").performClick()
        compose.waitFor { compose.store.state.value.githubReleases.isNotEmpty() }
        // Switching to Releases clears the app page's entry.
        assertNull(compose.store.state.value.githubApp.entry)
    }

    @Test
    fun releasePolicyUrlsAndCatalog() {
        // Builds an asset from a file name only. The other fields don't matter to these policy
        // checks.
        fun asset(name: String) = GitHubAsset(name.length.toLong(), name, 1, name, null)
        fun release(id: Long, pre: Boolean, vararg names: String) = GitHubRelease(id, "v$id", "r$id", "", pre, null, names.map(::asset))
        val releases = listOf(release(3, true, "a.apk"), release(2, false, "notes.txt"), release(1, false, "b.apk"))
        // With no filter, prerelease 3 and release 2 (which has no APK) are passed over, so
        // release 1 is chosen.
        assertEquals(1L, GitHubReleasePolicy.selectRelease(releases, null)?.id)
        // If no stable release has an APK, the prerelease is chosen rather than nothing.
        assertEquals(3L, GitHubReleasePolicy.selectRelease(releases.take(2), null)?.id)
        // A filter that matches no asset leaves no release to select.
        assertNull(GitHubReleasePolicy.selectRelease(releases, Regex("zzz")))
        val split = release(4, false, "app-x86_64.apk", "app-x86.apk", "app-arm64-v8a.apk", "app-universal.apk", "app-foss-arm64-v8a.apk")
        assertEquals(listOf("app-foss-arm64-v8a.apk"), GitHubReleasePolicy.apkAssets(split, Regex("foss")).map { it.name })
        // "x86" must pick app-x86.apk, not app-x86_64.apk, so ABI names are not matched as bare
        // prefixes.
        assertEquals("app-x86.apk", GitHubReleasePolicy.preferredAsset(split.assets, listOf("x86"))?.name)
        // The first ABI in the device list wins. The foss arm64 file, listed later, is not chosen.
        assertEquals("app-arm64-v8a.apk", GitHubReleasePolicy.preferredAsset(split.assets, listOf("arm64-v8a", "x86"))?.name)
        // When no ABI matches, the universal APK is the fallback. The same holds for
        // underscore-separated names on the next lines.
        assertEquals("app-universal.apk", GitHubReleasePolicy.preferredAsset(split.assets, listOf("mips"))?.name)
        val underscored = listOf("app_arm64-v8a.apk", "app_x86_64.apk", "app_universal.apk").map(::asset)
        assertEquals("app_universal.apk", GitHubReleasePolicy.preferredAsset(underscored, listOf("armeabi-v7a"))?.name)
        assertEquals("app_x86_64.apk", GitHubReleasePolicy.preferredAsset(underscored, listOf("x86", "x86_64"))?.name)
        // A leading "v" is ignored, and 17 is compared as a number against 16.
        assertTrue(GitHubReleasePolicy.isNewer("v0.1.17", "0.1.16"))
        // "1.0" and "1.0.0" count as the same version, so neither is newer.
        assertFalse(GitHubReleasePolicy.isNewer("v1.0", "1.0.0"))

        assertEquals(GitHubRepository("a-b", "c.d"), GitHubUrlPolicy.parseRepository(" https://www.github.com/a-b/c.d.git "))
        assertEquals(GitHubRepository("a", "b"), GitHubUrlPolicy.parseRepository("a/b"))
        assertNull(GitHubUrlPolicy.parseRepository("https://gitlab.com/a/b"))
        assertTrue(GitHubUrlPolicy.isTrustedImage("https://raw.githubusercontent.com/a/b/icon.png"))
        // Plain http is refused even on the accepted image host.
        assertFalse(GitHubUrlPolicy.isTrustedImage("http://raw.githubusercontent.com/a/b/icon.png"))
        assertFalse(GitHubUrlPolicy.isTrustedImage("https://example.com/icon.png"))

        val entries = GitHubCatalog.entries(listOf(GitHubRepository("termux", "termux-app"), GitHubRepository("x", "y")))
        // Two saved repositories give four entries in total. The last one is the saved x/y, using
        // its owner's avatar as the icon.
        assertEquals(4, entries.size)
        assertEquals("https://github.com/x.png?size=200", entries.last().iconUrl)
        // "TERMINAL" does not occur in the title "Termux", so search also matches beyond the title
        // and ignores case.
        assertEquals(listOf("Termux"), GitHubCatalog.search(entries, "TERMINAL").map { it.title })
    }
}
