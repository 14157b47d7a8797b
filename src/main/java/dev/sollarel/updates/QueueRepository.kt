/*
 * Keeps the persistent update queue: each queued package version is a database row, and the
 * verified APK files for it sit in a per-item directory under rootDirectory. Items enter through
 * enqueue in the AVAILABLE state and are moved on by setState, updateProgress, markFailed and
 * resetForRetry. Once saveVerifiedArtifacts has stored files, an item in one of the installable
 * states becomes a PendingUpdate, but only while every recorded file still exists. Rows and files
 * are dropped together by delete and remove, and getInstance hands out one shared repository per
 * application context.
 */
package dev.sollarel.updates

import android.content.Context
import dev.sollarel.data.ArchiveIdentity
import dev.sollarel.data.GitHubRepository
import dev.sollarel.data.ManagedSource
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.local.InstallSessionEntity
import dev.sollarel.data.local.SollaRelDatabase
import dev.sollarel.data.local.UpdateArtifactEntity
import dev.sollarel.data.local.UpdateQueueDao
import dev.sollarel.data.local.UpdateQueueEntity
import dev.sollarel.data.local.toSnapshot
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueItemSnapshot
import dev.sollarel.updates.model.QueueState
import java.util.UUID
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class QueueRepository(
    val dao: UpdateQueueDao,
    private val rootDirectory: File
) {

    fun observeAll(): Flow<List<QueueItemSnapshot>> =
        dao.observeAll().map { list -> list.map { it.toSnapshot() } }

    fun observePendingUpdates(): Flow<List<PendingUpdate>> =
        dao.observeAll().map { list ->
            // Resolving pending updates runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                // Files on disk are checked only when the DAO emits, so an item whose APKs vanish
                // drops out of the list at the next database change, not at once.
                list
                    .filter { it.state in INSTALLABLE_STATES }
                    .mapNotNull { entityToPendingUpdate(it) }
            }
        }

    /**
     * Copies the verified APKs into the queue item's private directory, records them for the
     * given identity and deletes previously stored artifact files that are no longer referenced.
     */
    suspend fun saveVerifiedArtifacts(
        queueId: String,
        sourceHash: String,
        identity: ArchiveIdentity,
        files: List<File>
    ): List<UpdateArtifactEntity> = withContext(Dispatchers.IO) {
        // These checks throw IllegalArgumentException before anything touches the disk.
        require(identity.signingDigests.isNotEmpty()) { "Verified identity carries no signing digest" }
        require(identity.packageName.isNotBlank()) { "Verified identity carries no package name" }
        require(files.isNotEmpty()) { "Verified APK set is empty" }
        val directory = File(rootDirectory, queueId)
        directory.mkdirs()
        val artifacts = files.mapIndexed { index, file ->
            val target = File(directory, "artifact_$index.apk")
            // Files already at their target are skipped, because copying a file onto itself with
            // overwrite would delete it before it is read.
            if (file.canonicalFile != target.canonicalFile) {
                file.copyTo(target, overwrite = true)
            }
            // Size is read from the copied target; the two timestamps come from separate clock
            // calls.
            UpdateArtifactEntity(
                queueId,
                target.absolutePath,
                target.length(),
                sourceHash,
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )
        }
        // Digests are stored as one comma-joined string, so digests d1 and d2 become "d1,d2".
        val previousPaths = dao.saveVerifiedArtifacts(
            queueId,
            identity.packageName,
            identity.versionName,
            identity.versionCode,
            identity.signingDigests.joinToString(","),
            artifacts
        )
        // Old files are deleted only after the database write, and reused paths such as
        // artifact_0.apk are kept even though they appear in the old list.
        val keptPaths = artifacts.map { it.path }.toSet()
        for (path in previousPaths) {
            if (path !in keptPaths) {
                File(path).delete()
            }
        }
        artifacts
    }

    suspend fun getById(queueId: String): UpdateQueueEntity? = dao.getById(queueId)

    suspend fun getAll(): List<UpdateQueueEntity> = dao.getAll()

    /**
     * Queues one version of a package from a source and returns the item's id. The unique index
     * allows one row per package, version and source: an item already queued, running or ready is
     * returned as is, and a finished, failed or skipped one is queued again.
     */
    suspend fun enqueue(
        packageName: String,
        label: String,
        versionName: String,
        versionCode: Long,
        source: ManagedSource,
        githubRepository: GitHubRepository? = null,
        githubReleaseId: Long? = null,
    ): String {
        // Lookup uses package, version code and source only, so label, versionName and GitHub
        // fields of this call are not applied to an existing row.
        dao.find(packageName, versionCode, source)?.let { existing ->
            if (existing.state in REQUEUE_STATES) resetForRetry(existing.id, null, null)
            return existing.id
        }
        val now = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        // signingDigests starts empty and is filled when saveVerifiedArtifacts records the
        // verified identity; position comes from the DAO at insert time.
        dao.insert(
            UpdateQueueEntity(
                id, packageName, label, versionName, versionCode, source, QueueState.AVAILABLE,
                priority = 0, position = dao.nextPosition(), downloadedBytes = 0, totalBytes = 0,
                errorCode = null, errorDetail = null, signingDigests = "",
                githubRepositoryOwner = githubRepository?.owner, githubRepositoryName = githubRepository?.name,
                githubReleaseId = githubReleaseId, createdAt = now, updatedAt = now,
            )
        )
        return id
    }

    /**
     * The new state is written with a null error code and detail.
     */
    suspend fun setState(queueId: String, state: QueueState) =
        dao.updateState(queueId, state, null, null, System.currentTimeMillis())

    suspend fun updateProgress(queueId: String, downloadedBytes: Long, totalBytes: Long) =
        dao.updateProgress(queueId, downloadedBytes, totalBytes, System.currentTimeMillis())

    /** Puts the item back in the queue, keeping why its last attempt failed. */
    suspend fun resetForRetry(queueId: String, code: QueueErrorCode?, detail: String?) {
        // Bytes go back to zero so the next attempt reports progress from the start; the given
        // error code and detail are stored with the AVAILABLE state.
        dao.updateProgress(queueId, 0, 0, System.currentTimeMillis())
        dao.updateState(queueId, QueueState.AVAILABLE, code, detail, System.currentTimeMillis())
    }

    suspend fun markFailed(queueId: String, code: QueueErrorCode, detail: String?) =
        dao.updateState(queueId, QueueState.FAILED, code, detail, System.currentTimeMillis())

    suspend fun getPendingUpdates(): List<PendingUpdate> =
        dao.getAll().filter { it.state in INSTALLABLE_STATES }.mapNotNull { entityToPendingUpdate(it) }

    /** The item as a pending update, or null when its verified files are gone. */
    suspend fun entityToPendingUpdate(entity: UpdateQueueEntity): PendingUpdate? {
        val artifacts = dao.getArtifacts(entity.id)
        // An item with two artifact rows where one file was deleted yields null, as does an item
        // with no artifact rows.
        if (artifacts.isEmpty() || artifacts.any { !File(it.path).isFile }) return null
        return PendingUpdate(entity.id, entity.packageName, entity.label, entity.versionName, entity.versionCode, entity.source)
    }

    /**
     * Paths are returned as recorded, without checking that the files still exist.
     */
    suspend fun artifactFiles(queueId: String): List<File> = dao.getArtifacts(queueId).map { File(it.path) }

    /** Removes the package's ready items and their files. */
    suspend fun remove(packageName: String) {
        // Items of the package in other states, such as AVAILABLE or FAILED, stay in the queue.
        dao.getAll().filter { it.packageName == packageName && it.state in INSTALLABLE_STATES }.forEach { delete(it.id) }
    }

    /** Deletes the item, its artifact and session rows (by cascade) and its files. */
    suspend fun delete(queueId: String) = withContext(Dispatchers.IO) {
        // The row goes before the files, and the Boolean from deleteRecursively becomes this
        // function's result.
        dao.delete(queueId)
        File(rootDirectory, queueId).deleteRecursively()
    }

    suspend fun recordSession(queueId: String, packageName: String, sessionId: Int, callbackToken: String, state: String) =
        dao.upsertSession(InstallSessionEntity(queueId, packageName, sessionId, callbackToken, state, System.currentTimeMillis()))

    companion object {
        /** Verified items waiting for the user's install. */
        val INSTALLABLE_STATES = setOf(
            QueueState.READY_TO_INSTALL,
            QueueState.AWAITING_UNKNOWN_SOURCES_PERMISSION,
            QueueState.AWAITING_USER_CONFIRMATION,
        )
        // An enqueue that finds an item in one of these states resets it to AVAILABLE instead of
        // adding a row.
        private val REQUEUE_STATES = setOf(
            QueueState.FAILED, QueueState.CANCELED, QueueState.SKIPPED, QueueState.INSTALLED, QueueState.OFFER_NEXT,
        )
        // Holds the application context the cached repository was built for, next to the
        // repository.
        private var instance: Pair<Context, QueueRepository>? = null

        @Synchronized
        fun getInstance(context: Context): QueueRepository {
            val application = context.applicationContext
            // Contexts are compared by identity; a different application context builds a new
            // repository and replaces the cached one.
            instance?.takeIf { it.first === application }?.let { return it.second }
            // Each queue item's files end up in filesDir/updates/<queueId>.
            return QueueRepository(SollaRelDatabase.getInstance(application).updateQueueDao, File(application.filesDir, "updates"))
                .also { instance = application to it }
        }
    }
}
