/*
 * Robolectric tests of the Library and Updates screens and of the package status reducer. Each UI
 * test starts through appRule, so the stub servers are up and the endpoints point at them before
 * MainActivity launches, then puts two packages into Robolectric's package manager. The tests
 * drive the screens through tabs, chips and buttons, then check the view model's state, the queue
 * repository's rows and posted notifications. Any step that schedules a transfer job must be
 * followed by runScheduledJobs, because nothing else runs the job in these tests.
 */
package dev.sollarel

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.StoreApp
import dev.sollarel.data.StoreRepository
import dev.sollarel.ui.components.PackageUiStateReducer
import dev.sollarel.ui.components.PrimaryAction
import dev.sollarel.ui.components.StatusCode
import dev.sollarel.updates.PendingUpdateNotifier
import dev.sollarel.updates.model.QueueState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesLibraryTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The stubs rule is the outer one, so the endpoints are written before the compose rule
     * launches the activity.
     */
    @get:Rule
    val rules = appRule(stubs, compose)

    /**
     * Installs notes (version 4, no installer) and chess (version 33, with dev.sollarel as
     * installer), asks the view model to rescan, and waits until both are in its state.
     */
    private fun installed(vararg apps: Pair<String, String>) {
        installPackage("org.example.notes", 4, "Quick Notes")
        installPackage("org.example.chess", 33, "Chess Board", installer = "dev.sollarel")
        compose.runOnIdle { compose.store.refreshInstalledApps() }

        compose.waitFor { compose.store.state.value.installed.size == 2 }
    }

    @Test
    fun libraryAdoptsAnAppAndFiltersByEachSort() {
        installed()
        compose.waitForText("Featured")
        compose.openTab("Library")
        compose.onAllNodesWithText("Manage")[1].performClick()
        compose.onAllNodesWithText("Manage").onLast().performClick()
        // After the two Manage clicks, only notes may be managed; the wait compares the whole
        // list, so a second managed package also fails it.
        compose.waitFor { compose.store.state.value.managed.map { it.packageName } == listOf("org.example.notes") }
        compose.onNodeWithText("Install updates automatically").assertExists()
        // Each chip maps to the labels that must be shown after picking it. Notes is the managed
        // app, with auto-install off and RuStore as its source; chess is listed under SollaRel. A
        // label not in a chip's list must have no node at all.
        val shown = mapOf(
            "SollaRel" to listOf("Chess Board"), "GitHub" to emptyList(), "RuStore" to listOf("Quick Notes"),
            "Auto-install on" to emptyList(), "Auto-install off" to listOf("Quick Notes"), "All" to listOf("Chess Board", "Quick Notes"),
        )
        for ((chip, labels) in shown) {
            compose.chip(chip)
            for (label in listOf("Chess Board", "Quick Notes")) {
                val nodes = compose.onAllNodesWithText(label).fetchSemanticsNodes()
                // The message names the chip and the label, so a failure shows which filter showed
                // or hid the wrong row.
                assertEquals("$chip: $label", label in labels, nodes.isNotEmpty())
            }
        }
    }

    @Test
    fun aNewerVersionOnTheStubShowsInTheSummaryAndWithDownloadEndsInTheQueue() {
        installed()
        // Granted so the notifier can post, which the notification count below relies on.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.runOnIdle {
            compose.store.state.value.installed.forEach { compose.store.setManaged(it, true) }
        }
        compose.waitFor { compose.store.state.value.managed.size == 2 }
        compose.runOnIdle { compose.store.checkForUpdates(downloadAvailable = false) }
        compose.waitFor { compose.store.state.value.lastUpdateCheck != null }
        // Two managed apps are checked and one of them has a newer version on the stub. With
        // downloadAvailable false, the check only counts and queues nothing.
        assertEquals(2 to 1, compose.store.state.value.lastUpdateCheck!!.let { it.total to it.updates })
        assertEquals(emptyList<InstallQueueItem>(), compose.store.state.value.installQueue)

        compose.openTab("Settings")
        compose.onNodeWithText("Download updates").performClick()
        // The Download updates click must leave one scheduled transfer job; this runs it until it
        // finishes, and the notes update ends as READY_TO_INSTALL.
        compose.runScheduledJobs()
        assertEquals(QueueState.READY_TO_INSTALL, compose.queued("org.example.notes").state)
        val notifications = shadowOf(context().getSystemService(NotificationManager::class.java))
        compose.waitFor { notifications.allNotifications.size == 1 }
        compose.openTab("Updates")
        compose.waitForText("Last check")
        compose.waitForText("Ready to install (1)")

        // Deleting the only queued row and refreshing the notifier must remove the notification,
        // so the notification follows the queue rather than staying from the earlier post.
        runBlocking {
            queue.delete(compose.queued("org.example.notes").id)
            PendingUpdateNotifier(context()).refresh()
        }
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun packageMismatchIsConfirmedOrDismissed() {
        installed()
        val store = StoreRepository.getInstance(context())
        // Notes is saved as a GitHub-managed app whose source now delivers com.termux, which puts
        // the mismatch notice on the Library screen.
        val notes = ManagedApp("org.example.notes", "Quick Notes", ManagedSource.GITHUB, githubRepository = GitHubRepository("termux", "termux-app"), mismatchedPackageName = "com.termux")
        compose.runOnIdle { store.saveManagedApps(listOf(notes)) }
        compose.openTab("Library")
        compose.waitForText("The source now delivers the package com.termux.")
        compose.onNodeWithText("Dismiss").performClick()
        compose.waitFor { store.managed.value.single().mismatchedPackageName == null }
        compose.runOnIdle {
            // The mismatched record is saved again, because Dismiss cleared it. Confirming then
            // renames the managed package to com.termux, clears the mismatch and schedules a
            // download from the stub's termux repository.
            store.saveManagedApps(listOf(notes))
            compose.store.confirmManagedPackageMismatch(notes)
        }
        assertEquals(listOf("com.termux" to null), store.managed.value.map { it.packageName to it.mismatchedPackageName })
        compose.runScheduledJobs()
        assertEquals(QueueState.READY_TO_INSTALL, compose.queued("com.termux").state)
    }

    @Test
    fun theReducerFollowsItsPrecedence() {
        val app = StoreApp("p", "P", versionName = "2", versionCode = 2)
        val installed = InstalledApp("p", "P", "1", 1, 0, ManagedSource.UNKNOWN)
        val pending = PendingUpdate("q", "p", "P", "2", 2, ManagedSource.RUSTORE)
        // The helper passes null as the reducer's third argument and a device SDK of 30, and
        // returns only the status code and primary action.
        fun reduce(app: StoreApp? = null, installed: InstalledApp? = null, queue: InstallQueueItem? = null, pending: PendingUpdate? = null) =
            PackageUiStateReducer.reduce(app, installed, null, queue, pending, deviceSdkInt = 30).let { it.status.code to it.primaryAction }
        val failed = InstallQueueItem("q", "p", "P", InstallQueueStatus.FAILED, detail = "network error: refused")
        // A failed queue item whose detail is a network error wins over the installed app and the
        // pending update.
        assertEquals(StatusCode.FAILED_NETWORK to PrimaryAction.Retry, reduce(app, installed, failed, pending))
        // A catalog minSdk of 33 is above the device's 30, but a pending update still gives
        // READY_TO_INSTALL.
        assertEquals(StatusCode.READY_TO_INSTALL to PrimaryAction.Install, reduce(app.copy(minSdkVersion = 33), installed, pending = pending))
        // Without a pending update, the same too-new app is skipped and offers no action.
        assertEquals(StatusCode.SKIPPED to PrimaryAction.None, reduce(app.copy(minSdkVersion = 33), installed))
        // Installed version 1 against catalog version 2 gives an update offer.
        assertEquals(StatusCode.OFFER_NEXT to PrimaryAction.Update, reduce(app, installed))
        assertEquals(StatusCode.INSTALLED to PrimaryAction.Open, reduce(app.copy(versionCode = 1), installed))
        assertEquals(StatusCode.NOT_INSTALLED to PrimaryAction.Install, reduce(app))
        val complete = failed.copy(status = InstallQueueStatus.COMPLETE)
        // A COMPLETE queue item does not override the installed state, which gives the same result
        // as the case with no queue item.
        assertEquals(StatusCode.INSTALLED to PrimaryAction.Open, reduce(app.copy(versionCode = 1), installed, complete))
    }
}
