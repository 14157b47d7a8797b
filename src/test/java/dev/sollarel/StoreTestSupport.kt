package dev.sollarel

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.core.app.ApplicationProvider
import dev.sollarel.background.UserInitiatedTransferJobService
import dev.sollarel.data.ApiEndpoints
import dev.sollarel.data.local.SollaRelDatabase
import dev.sollarel.data.local.UpdateQueueEntity
import dev.sollarel.stubs.StubServer
import dev.sollarel.updates.QueueRepository
import dev.sollarel.updates.UserConfirmedInstaller
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts the catalog and GitHub stubs and points the app's endpoints at them, before the app starts. */
class StubRule : ExternalResource() {
    lateinit var catalog: StubServer
    lateinit var github: StubServer

    override fun before() {
        // The view-model factory keeps the first test's Application in a static field.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        catalog = StubServer.catalog()
        github = StubServer.github()
        context().getSharedPreferences(ApiEndpoints.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ApiEndpoints.CATALOG_KEY, catalog.baseUrl)
            .putString(ApiEndpoints.GITHUB_KEY, github.baseUrl)
            .commit()
    }

    override fun after() {
        catalog.close()
        github.close()
    }
}

fun context(): Context = ApplicationProvider.getApplicationContext()

/** Does the framework's part: once [count] transfer jobs are scheduled, runs each to its end. */
fun ComposeTestRule.runScheduledJobs(count: Int = 1) {
    val scheduler = context().getSystemService(JobScheduler::class.java)!!
    waitFor { scheduler.allPendingJobs.size >= count }
    val jobs = scheduler.allPendingJobs
    jobs.forEach { job ->
        scheduler.cancel(job.id)
        val service = Robolectric.buildService(UserInitiatedTransferJobService::class.java).create().get()
        val params = JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, true, null, null, null)
        service.onStartJob(params)
        waitUntil(20_000) { shadowOf(service).isJobFinished }
    }
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The start as the tests run it: the stubs up, then MainActivity. */
fun appRule(stubs: StubRule, compose: AppRule): RuleChain = RuleChain.outerRule(stubs).around(compose)

val AppRule.store: StoreViewModel
    get() = ViewModelProvider(activity)[StoreViewModel::class.java]

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits for a condition on state; idling lets the main looper deliver what background work posted. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(20_000) { runOnIdle(condition).also { if (!it) Thread.sleep(20) } }

val queue: QueueRepository
    get() = QueueRepository.getInstance(context())

fun ComposeTestRule.queued(packageName: String): UpdateQueueEntity =
    runOnIdle { runBlocking { queue.getAll().first { it.packageName == packageName } } }

/**
 * Does the system installer's part for the package's committed session: installs the package on
 * success and broadcasts the result.
 */
fun sendInstallResult(packageName: String, status: Int, extras: Intent = Intent()) {
    if (status == PackageInstaller.STATUS_SUCCESS) {
        shadowOf(context().packageManager).installPackage(PackageInfo().also { it.packageName = packageName; it.versionName = "installed" })
    }
    val session = SollaRelDatabase.getInstance(context()).openHelper.readableDatabase
        .query("SELECT sessionId, callbackToken FROM install_sessions WHERE packageName = ?", arrayOf(packageName))
        .use { it.moveToFirst(); it.getInt(0) to it.getString(1) }
    context().sendBroadcast(
        Intent(extras).setAction(UserConfirmedInstaller.ACTION_INSTALL_RESULT).setPackage(context().packageName)
            .putExtra(UserConfirmedInstaller.EXTRA_CALLBACK_TOKEN, session.second)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, session.first)
            .putExtra(PackageInstaller.EXTRA_STATUS, status)
    )
}

/** Installs a package on the device as another installer would, with its label. */
fun installPackage(packageName: String, versionCode: Long, label: String, installer: String? = null) {
    val pm = shadowOf(context().packageManager)
    pm.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.longVersionCode = versionCode
        it.versionName = "v$versionCode"
        it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    installer?.let { pm.setInstallSourceInfo(packageName, it, it) }
}

private fun hasRole(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

/** Opens a screen from the bottom bar. */
fun ComposeTestRule.openTab(label: String) = onNode(hasText(label) and hasRole(Role.Tab)).performClick()

/** Picks a filter chip (not the bar's tab of the same name). */
fun ComposeTestRule.chip(label: String) = onNode(hasText(label) and hasRole(Role.Checkbox)).performClick()

/** Scrolls the screen's list until the node with [text] is composed and in view. */
fun ComposeTestRule.scrollTo(text: String) {
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    onAllNodesWithText(text).onFirst().performScrollTo()
}
