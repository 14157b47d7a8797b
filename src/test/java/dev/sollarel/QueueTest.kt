/*
 * Drives the update queue from quick install through download, verification and installation,
 * using a stub APK and simulated installer results. Queue items are read back by package name
 * after the scheduled jobs have run, and their state and error code are compared. The tests cover
 * the unknown-sources permission step, user confirmation, offering the next update, a signer
 * mismatch, network failure, cancel, skip and retry, plus direct ArchiveReader checks.
 */
package dev.sollarel

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.sollarel.data.ArchiveReader
import dev.sollarel.data.DownloadArtifact
import dev.sollarel.data.QueueFailure
import dev.sollarel.settings.VerificationMode
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QueueTest {
    private val stubs = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(stubs, compose)

    /**
     * The same APK the stubs serve for org.example.notes. Its size is the expected download size.
     */
    private val notesApk = File("stubs/apks/notes.apk")

    /**
     * Queues each package by quick install, then runs one scheduled job per package so all of them
     * are processed.
     */
    private fun download(vararg packages: String) {
        compose.waitForText("Featured")
        compose.runOnIdle { packages.forEach(compose.store::quickInstall) }
        compose.runScheduledJobs(packages.size)
    }

    @Test
    fun installFromDetailsDownloadsInTheJobAndVerifies() {
        compose.waitForText("Quick Notes")
        compose.onNodeWithText("Quick Notes").performClick()
        compose.waitFor { compose.store.state.value.selected?.artifact != null }
        compose.onNodeWithText("Install").performClick()
        compose.waitFor { compose.store.state.value.installQueue.isNotEmpty() }
        compose.runScheduledJobs()
        val item = compose.queued("org.example.notes")
        assertEquals(QueueState.READY_TO_INSTALL, item.state)
        // Both counters must equal the APK's length once the download completes.
        assertEquals(notesApk.length() to notesApk.length(), item.downloadedBytes to item.totalBytes)
        assertTrue(item.signingDigests.isNotEmpty())
        compose.waitFor { compose.store.state.value.pendingUpdates.map { it.packageName } == listOf("org.example.notes") }
    }

    @Test
    fun installingAReadyUpdateWithConfirmationEndsInstalledAndOffersTheNext() {
        download("org.example.notes", "org.example.files")
        compose.waitFor { compose.store.state.value.pendingUpdates.size == 2 }
        compose.runOnIdle { compose.store.installPendingUpdate("org.example.notes", dev.sollarel.updates.UserConfirmedInstaller(compose.activity)) }
        compose.waitFor { compose.queued("org.example.notes").state == QueueState.AWAITING_UNKNOWN_SOURCES_PERMISSION }
        // Without permission to install packages, the first attempt stops in
        // AWAITING_UNKNOWN_SOURCES_PERMISSION and opens the system screen for granting it.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(compose.activity).nextStartedActivity.action)

        shadowOf(compose.activity.packageManager).setCanRequestPackageInstalls(true)
        // The same call, repeated once the permission is granted, gets as far as INSTALLING.
        compose.runOnIdle { compose.store.installPendingUpdate("org.example.notes", dev.sollarel.updates.UserConfirmedInstaller(compose.activity)) }
        compose.waitFor { compose.queued("org.example.notes").state == QueueState.INSTALLING }
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // A pending-user-action result carries the confirmation intent, which the app must start.
        sendInstallResult("org.example.notes", PackageInstaller.STATUS_PENDING_USER_ACTION, Intent().putExtra(Intent.EXTRA_INTENT, confirm))
        compose.waitFor { shadowOf(compose.activity).peekNextStartedActivity()?.action == confirm.action }
        sendInstallResult("org.example.notes", PackageInstaller.STATUS_SUCCESS)
        // Success moves the item to OFFER_NEXT, because another update is ready. Only the
        // installed app becomes managed.
        compose.waitFor { compose.queued("org.example.notes").state == QueueState.OFFER_NEXT }
        compose.waitForText("Next update ready")
        assertEquals(listOf("org.example.notes"), compose.store.state.value.managed.map { it.packageName })

        // Installing the offered next update finalises the previous item as INSTALLED.
        compose.onAllNodesWithText("Install").onLast().performClick()
        compose.waitFor { compose.queued("org.example.files").state == QueueState.INSTALLING }
        assertEquals(QueueState.INSTALLED, compose.queued("org.example.notes").state)
        sendInstallResult("org.example.files", PackageInstaller.STATUS_FAILURE)
        compose.waitFor { compose.queued("org.example.files").state == QueueState.FAILED }
        // A failed installer result is stored as INSTALL_FAILED.
        assertEquals(QueueErrorCode.INSTALL_FAILED, compose.queued("org.example.files").errorCode)
    }

    @Test
    fun aSignerOtherThanTheInstalledAppsFailsWithoutSaving() {
        // Puts a notes package signed with different bytes on the device, so the downloaded APK's
        // signer cannot match it.
        shadowOf(context().packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        })
        download("org.example.notes")
        val item = compose.queued("org.example.notes")
        assertEquals(QueueState.FAILED to QueueErrorCode.SIGNATURE_MISMATCH, item.state to item.errorCode)
        // The refused download keeps no artifact files.
        assertTrue(runBlocking { queue.artifactFiles(item.id) }.isEmpty())
    }

    @Test
    fun aNetworkErrorIsPutBackForRetry() {
        compose.waitForText("Featured")
        compose.runOnIdle { compose.store.quickInstall("org.example.notes") }
        compose.waitFor { compose.store.state.value.installQueue.isNotEmpty() }
        // The stub is closed after the item is queued but before its job runs.
        stubs.catalog.close()
        compose.runScheduledJobs()
        val item = compose.queued("org.example.notes")
        // A network failure puts the item back to AVAILABLE with the NETWORK code instead of
        // failing it.
        assertEquals(QueueState.AVAILABLE to QueueErrorCode.NETWORK, item.state to item.errorCode)
    }

    @Test
    fun cancelSkipAndRetryMoveTheStates() {
        download("org.example.notes", "org.example.files", "org.example.torch")
        val ids = listOf("org.example.notes", "org.example.files", "org.example.torch").map { compose.queued(it).id }
        compose.runOnIdle {
            compose.store.queueCancel(ids[0])
            compose.store.queueSkip(ids[1])
        }
        compose.waitFor { compose.queued("org.example.files").state == QueueState.SKIPPED }
        // SKIPPED is shown in InstallQueueStatus as CANCELED.
        assertEquals(InstallQueueStatus.CANCELED, QueueState.SKIPPED.toInstallQueueStatus())
        assertEquals(QueueState.CANCELED, compose.queued("org.example.notes").state)
        compose.runOnIdle { compose.store.queueRetry(ids[0]) }
        // Retry returns a canceled item to AVAILABLE, and the next job takes it to
        // READY_TO_INSTALL again.
        compose.waitFor { compose.queued("org.example.notes").state == QueueState.AVAILABLE }
        compose.runScheduledJobs()
        assertEquals(QueueState.READY_TO_INSTALL, compose.queued("org.example.notes").state)
    }

    @Test
    fun verificationRefusesSizeHashPackageAndSigner() {
        val apk = File(context().cacheDir, "notes.apk").also { notesApk.copyTo(it, overwrite = true) }
        val identity = ArchiveReader.read(apk)
        assertEquals("org.example.notes" to 5L, identity.packageName to identity.versionCode)
        // Returns the QueueFailure raised by verify. The cast fails the test if verify throws
        // something else or succeeds.
        fun refused(artifact: DownloadArtifact, mode: VerificationMode = VerificationMode.STANDARD, queued: String = "org.example.notes", installed: List<String>? = null) =
            runCatching { ArchiveReader.verify(apk, artifact, mode, queued, { installed }) }.exceptionOrNull() as QueueFailure
        // Matches the file's size and carries no hash. Each case below changes one thing.
        val plain = DownloadArtifact("", apk.length(), null)
        assertEquals(QueueErrorCode.SIZE_MISMATCH, refused(plain.copy(sizeBytes = 1)).code)
        assertEquals(QueueErrorCode.HASH_MISMATCH, refused(plain.copy(sourceHash = "00")).code)
        // STRICT mode refuses an artifact that has no hash, even though STANDARD accepts it.
        assertEquals(QueueErrorCode.HASH_MISMATCH, refused(plain, VerificationMode.STRICT).code)
        assertEquals(QueueErrorCode.PACKAGE_MISMATCH, refused(plain, queued = "org.example.other").code)
        assertEquals(QueueErrorCode.SIGNATURE_MISMATCH, refused(plain, installed = listOf("ff")).code)
        // Accepts the APK when the installed digests equal the ones read from the file, with a
        // queued key that isn't a package name.
        assertNotNull(ArchiveReader.verify(apk, plain, VerificationMode.STANDARD, "owner/repository", { identity.signingDigests }))
    }
}
