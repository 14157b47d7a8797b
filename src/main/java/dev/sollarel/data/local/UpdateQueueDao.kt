package dev.sollarel.data.local

import dev.sollarel.data.ManagedSource
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import kotlinx.coroutines.flow.Flow

/**
 * Queries of update_queue, update_artifacts and install_sessions. UpdateQueueDao_Impl runs them;
 * the default methods are Room @Transaction methods and run inside one transaction there.
 */
interface UpdateQueueDao {
    /** SELECT * FROM update_queue ORDER BY priority DESC, position */
    fun observeAll(): Flow<List<UpdateQueueEntity>>

    /** SELECT * FROM update_queue ORDER BY priority DESC, position */
    suspend fun getAll(): List<UpdateQueueEntity>

    /** SELECT * FROM update_queue WHERE id = ? */
    suspend fun getById(id: String): UpdateQueueEntity?

    /** SELECT * FROM update_queue WHERE packageName = ? AND versionCode = ? AND source = ? */
    suspend fun find(packageName: String, versionCode: Long, source: ManagedSource): UpdateQueueEntity?

    /** SELECT COALESCE(MAX(position), 0) + 1 FROM update_queue */
    suspend fun nextPosition(): Long

    /** INSERT INTO update_queue (...) VALUES (...) */
    suspend fun insert(entity: UpdateQueueEntity)

    /** UPDATE update_queue SET state = ?, errorCode = ?, errorDetail = ?, updatedAt = ? WHERE id = ? */
    suspend fun updateState(id: String, state: QueueState, errorCode: QueueErrorCode?, errorDetail: String?, updatedAt: Long)

    /** UPDATE update_queue SET downloadedBytes = ?, totalBytes = ?, updatedAt = ? WHERE id = ? */
    suspend fun updateProgress(id: String, downloadedBytes: Long, totalBytes: Long, updatedAt: Long)

    /** DELETE FROM update_queue WHERE id = ? */
    suspend fun delete(id: String)

    /** SELECT * FROM update_artifacts WHERE queueId = ? ORDER BY path */
    suspend fun getArtifacts(queueId: String): List<UpdateArtifactEntity>

    /** DELETE FROM update_artifacts WHERE queueId = ? */
    suspend fun deleteArtifacts(queueId: String)

    /** INSERT OR REPLACE INTO update_artifacts (...) VALUES (...) */
    suspend fun insertArtifacts(artifacts: List<UpdateArtifactEntity>)

    /**
     * Records the verified identity and READY_TO_INSTALL, after deleting any other row of the same
     * package, version and source, which the unique index would otherwise refuse.
     */
    suspend fun recordIdentity(id: String, packageName: String, versionName: String, versionCode: Long, signingDigests: String, updatedAt: Long)

    /** INSERT OR REPLACE INTO install_sessions (...) VALUES (...) */
    suspend fun upsertSession(session: InstallSessionEntity)

    /**
     * Replaces the item's artifact rows with [artifacts] and records its identity; returns the
     * paths of the artifacts it had before.
     */
    suspend fun saveVerifiedArtifacts(
        queueId: String,
        packageName: String,
        versionName: String,
        versionCode: Long,
        signingDigests: String,
        artifacts: List<UpdateArtifactEntity>,
    ): List<String> {
        val previous = getArtifacts(queueId).map { it.path }
        deleteArtifacts(queueId)
        insertArtifacts(artifacts)
        recordIdentity(queueId, packageName, versionName, versionCode, signingDigests, System.currentTimeMillis())
        return previous
    }
}
