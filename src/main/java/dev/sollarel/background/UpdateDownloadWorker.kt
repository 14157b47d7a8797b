package dev.sollarel.background

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.os.SystemClock
import dev.sollarel.data.CatalogRepository
import dev.sollarel.data.DownloadArtifact
import dev.sollarel.data.GitHubClient
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.Http
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.QueueFailure
import dev.sollarel.data.StoreRepository
import dev.sollarel.data.ArchiveReader
import dev.sollarel.data.local.UpdateQueueEntity
import dev.sollarel.refreshPendingUpdateNotifier
import dev.sollarel.updates.QueueRepository
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import java.io.File

/** Schedules queue items as [UserInitiatedTransferJobService] jobs and runs one transfer. */
object UpdateDownloadWorker {
    const val EXTRA_QUEUE_ID = "queue_id"

    private fun jobId(queueId: String) = queueId.hashCode()

    /** One job per item; on API 34+ a user-initiated data transfer. */
    fun schedule(context: Context, queueId: String) {
        val job = JobInfo.Builder(jobId(queueId), ComponentName(context, UserInitiatedTransferJobService::class.java))
            .setExtras(PersistableBundle().apply { putString(EXTRA_QUEUE_ID, queueId) })
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .apply { if (Build.VERSION.SDK_INT >= 34) setUserInitiated(true) }
            .build()
        context.getSystemService(JobScheduler::class.java)!!.schedule(job)
    }

    fun cancel(context: Context, queueId: String) {
        context.getSystemService(JobScheduler::class.java)!!.cancel(jobId(queueId))
    }

    /**
     * Downloads the item's artifact with progress, verifies it and saves it as the item's verified
     * artifact (READY_TO_INSTALL). Failures are thrown for the caller to classify.
     */
    class TransferExecutor(
        private val context: Context,
        private val repository: QueueRepository,
    ) {
        suspend fun execute(queueId: String) {
            val entry = repository.getById(queueId) ?: return
            if (entry.state !in RUNNABLE_STATES) return
            repository.setState(queueId, QueueState.CHECKING)
            val artifact = resolveArtifact(entry)
            repository.setState(queueId, QueueState.DOWNLOADING)
            val file = File(context.cacheDir, "downloads/$queueId.apk")
            var reportedAt = 0L
            Http.download(artifact.url, file) { downloaded, total ->
                val now = SystemClock.elapsedRealtime()
                if (downloaded == total || now - reportedAt >= PROGRESS_INTERVAL_MILLIS) {
                    reportedAt = now
                    repository.updateProgress(queueId, downloaded, if (total > 0) total else artifact.sizeBytes)
                }
            }
            repository.setState(queueId, QueueState.VERIFYING)
            val store = StoreRepository.getInstance(context)
            try {
                val (hash, identity) = ArchiveReader.verify(
                    file, artifact, store.settings.value.verificationMode, entry.packageName, store::signingDigests, context.packageManager,
                )
                repository.saveVerifiedArtifacts(queueId, hash, identity, listOf(file))
            } catch (failure: QueueFailure) {
                if (failure.code == QueueErrorCode.PACKAGE_MISMATCH && entry.source == ManagedSource.GITHUB) {
                    store.saveManagedApps(store.managed.value.map {
                        if (it.packageName == entry.packageName) it.copy(mismatchedPackageName = failure.deliveredPackage) else it
                    })
                }
                throw failure
            } finally {
                file.delete()
            }
            refreshPendingUpdateNotifier(context)
        }

        /** Store items download the catalog's current artifact; GitHub items the asset chosen when queued. */
        private suspend fun resolveArtifact(entry: UpdateQueueEntity): DownloadArtifact {
            if (entry.source != ManagedSource.GITHUB) {
                return CatalogRepository.getInstance(context).details(entry.packageName).artifact
                    ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: the catalog offers no download")
            }
            val repository = GitHubRepository(entry.githubRepositoryOwner.orEmpty(), entry.githubRepositoryName.orEmpty())
            val release = GitHubClient(context).release(repository, entry.githubReleaseId ?: 0L)
            val asset = release.assets.firstOrNull { it.id == entry.versionCode }
                ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: the release no longer has the asset")
            return DownloadArtifact(asset.downloadUrl, asset.sizeBytes, asset.digest)
        }
    }

    private const val PROGRESS_INTERVAL_MILLIS = 250L
    private val RUNNABLE_STATES = setOf(QueueState.AVAILABLE, QueueState.CHECKING, QueueState.DOWNLOADING, QueueState.VERIFYING)
}
