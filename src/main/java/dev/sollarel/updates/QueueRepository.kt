package dev.sollarel.updates

import dev.sollarel.data.ArchiveIdentity
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.local.UpdateArtifactEntity
import dev.sollarel.data.local.UpdateQueueDao
import dev.sollarel.data.local.toSnapshot
import dev.sollarel.updates.model.QueueItemSnapshot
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
                // Items outside INSTALLABLE_STATES, or that resolve to null, are left out.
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
        // These checks throw before any directory or file is created.
        require(identity.signingDigests.isNotEmpty()) { "Verified identity carries no signing digest" }
        require(identity.packageName.isNotBlank()) { "Verified identity carries no package name" }
        require(files.isNotEmpty()) { "Verified APK set is empty" }
        val directory = File(rootDirectory, queueId)
        directory.mkdirs()
        val artifacts = files.mapIndexed { index, file ->
            val target = File(directory, "artifact_$index.apk")
            // Copying a file onto itself is skipped because copyTo with overwrite deletes the
            // existing target first, which here would be the source.
            if (file.canonicalFile != target.canonicalFile) {
                file.copyTo(target, overwrite = true)
            }
            UpdateArtifactEntity(
                queueId,
                target.absolutePath,
                target.length(),
                sourceHash,
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )
        }
        val previousPaths = dao.saveVerifiedArtifacts(
            queueId,
            identity.packageName,
            identity.versionName,
            identity.versionCode,
            identity.signingDigests.joinToString(","),
            artifacts
        )
        val keptPaths = artifacts.map { it.path }.toSet()
        // Old files are removed only after the DAO has recorded the new set, and any path reused
        // by the new set is kept.
        for (path in previousPaths) {
            if (path !in keptPaths) {
                File(path).delete()
            }
        }
        artifacts
    }
}
