/*
 * Checks settings, backup and self-update flows against the stubs. Pixels are drawn natively so a
 * theme change can be seen in a rendered colour. Tests change settings through the UI, or directly
 * through StoreRepository, and read them back from a new repository instance and from the screen
 * state. The backup test exports, breaks the stored data, and then restores with and without
 * managed apps.
 */
package dev.sollarel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.StoreRepository
import dev.sollarel.selfupdate.SelfUpdateStatus
import dev.sollarel.settings.AppLanguage
import dev.sollarel.settings.AppSettings
import dev.sollarel.settings.ThemeMode
import dev.sollarel.ui.theme.ThemePolicy
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(stubs, compose)

    private val store get() = StoreRepository.getInstance(context())

    /**
     * Draws the whole window into a bitmap and takes the pixel two columns in from the left at
     * mid-height as the background colour.
     */
    private fun background(): Int {
        compose.waitForIdle()
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap.getPixel(2, root.height / 2)
    }

    @Test
    fun aChangedSettingSurvivesARestartAndChangesThemeAndLanguage() {
        compose.waitForText("Featured")
        compose.openTab("Settings")
        val light = background()
        compose.scrollTo("Dark")
        compose.onNodeWithText("Dark").performClick()
        compose.waitFor { compose.store.state.value.settings.themeMode == ThemeMode.DARK }
        assertTrue(background() != light)
        // A new repository instance reads back the stored dark theme, which shows it was
        // persisted.
        assertEquals(ThemeMode.DARK, StoreRepository(context()).settings.value.themeMode)

        compose.scrollTo("Store compatibility")
        compose.onNodeWithText("Русский").performClick()
        compose.waitForText("Главная")
        // The system option maps to an empty tag, and the other entries to "ru" and "en", in enum
        // order.
        assertEquals(listOf("", "ru", "en"), AppLanguage.entries.map(ThemePolicy::languageTag))
    }

    @Test
    fun aBackupRestoresManagedAppsOnlyWhenAskedAndAMalformedOneChangesNothing() {
        installPackage("org.example.notes", 4, "Quick Notes")
        compose.waitForText("Featured")
        val managed = listOf(ManagedApp("org.example.notes", "Quick Notes", ManagedSource.RUSTORE, autoInstall = true))
        compose.runOnIdle {
            store.saveManagedApps(managed)
            store.saveGitHubRepositories(listOf(GitHubRepository("termux", "termux-app")))
            compose.store.setAutomatic(true)
            compose.store.setRuStoreVersionCode(42)
        }
        val file = File(context().filesDir, "backup.json")
        // runOnIdle returns the export's Job. Joining it makes sure the file is written before the
        // stored data is cleared.
        runBlocking { compose.runOnIdle { compose.store.exportBackupToUri(Uri.fromFile(file)) }.join() }
        compose.waitForText("Backup saved.")

        compose.runOnIdle {
            store.saveManagedApps(emptyList())
            store.saveGitHubRepositories(emptyList())
            store.saveSettings(AppSettings())
            // A settings value that is not an object, and an unknown theme name, are both refused.
            // Neither is allowed to change anything.
            compose.store.restoreBackupJson("{\"settings\": 3", includeManaged = true)
            compose.store.restoreBackupJson("{\"settings\":{\"automaticUpdates\":true,\"themeMode\":\"PURPLE\"}}", includeManaged = true)
        }
        compose.waitForText("This is not a SollaRel backup; nothing was changed.")
        assertEquals(AppSettings() to emptyList<ManagedApp>(), store.settings.value to store.managed.value)

        // Without includeManaged, settings, repositories and the compatibility code come back, but
        // the managed list stays empty.
        compose.runOnIdle { compose.store.importBackupFromUri(Uri.fromFile(file), includeManaged = false) }
        compose.waitFor { store.settings.value.automaticUpdates }
        assertEquals(emptyList<ManagedApp>(), store.managed.value)
        assertEquals(listOf("termux/termux-app" to 42L), store.githubRepositories().map { it.displayName to store.compatibility().apiVersionCode })
        compose.runOnIdle { compose.store.importBackupFromUri(Uri.fromFile(file), includeManaged = true) }
        compose.waitFor { compose.store.state.value.managed == managed }
    }

    @Test
    fun selfUpdateCompatibilityRootAndFailures() {
        compose.waitForText("Featured")
        compose.openTab("Settings")
        compose.scrollTo("SollaRel updates")
        compose.onNodeWithText("Check").performClick()
        compose.waitForText("Version v0.1.17 is available.")
        compose.onNodeWithText("Install").performClick()
        compose.runScheduledJobs()
        val update = compose.queued("dev.sollarel")
        // The queued self-update stores the version without the tag's leading "v".
        assertEquals(QueueState.READY_TO_INSTALL to "0.1.17", update.state to update.versionName)
        assertTrue(compose.store.state.value.selfUpdate is SelfUpdateStatus.Available)

        compose.scrollTo("Verify store client")
        compose.onNodeWithText("Verify store client").performClick()
        // Verification reports version code 110905 with the name 1.109.0.5. "Use 110905" then
        // writes that code as the API version.
        compose.waitFor { compose.store.state.value.ruStoreCompatibility.verifiedVersionCode == 110905L }
        assertEquals("1.109.0.5", compose.store.state.value.ruStoreCompatibility.verifiedVersionName)
        compose.scrollTo("Use 110905")
        compose.onNodeWithText("Use 110905").performClick()
        assertEquals(110905L, store.compatibility().apiVersionCode)

        compose.scrollTo("Check root")
        compose.onNodeWithText("Check root").performClick()
        // Under Robolectric no root is available, so the check reports that.
        compose.onNodeWithText("Root access is not available.").assertExists()

        runBlocking { queue.markFailed(update.id, QueueErrorCode.NETWORK, "network error") }
        compose.scrollTo("Retry failures")
        compose.onNodeWithText("Retry failures").performClick()
        // Retry failures returns a failed network item to AVAILABLE.
        compose.waitFor { compose.queued("dev.sollarel").state == QueueState.AVAILABLE }
        runBlocking { queue.markFailed(update.id, QueueErrorCode.NETWORK, "network error") }
        compose.onNodeWithText("Clean up failed downloads").performClick()
        // Cleanup removes the item once it has failed again, leaving the queue empty.
        compose.waitFor { runBlocking { queue.getAll() }.isEmpty() }
    }
}
