/*
 * Implements the update queue's data access on a Room database. Each method prepares one SQL
 * statement on a connection from performSuspending, binds its arguments by position, steps it and,
 * for reads, maps each row into an entity. Reads run read-only and outside a transaction; writes
 * run in a transaction. observeAll wraps the same row mapping in a flow that re-runs the query
 * whenever update_queue changes. Enum columns hold the constant's name, three insert adapters hold
 * the INSERT statements, and saveVerifiedArtifacts runs the interface's default body inside one
 * transaction.
 */
package dev.sollarel.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import dev.sollarel.data.ManagedSource
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueState
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class UpdateQueueDao_Impl(
  __db: RoomDatabase,
) : UpdateQueueDao {
  /**
   * The database every statement runs on. It is also handed to createFlow, which watches its
   * tables for changes.
   */
  private val __db: RoomDatabase

  /**
   * INSERT OR ABORT: a row that clashes with an existing one on a unique key makes the statement
   * fail instead of replacing that row, so insert throws rather than silently overwriting a queue
   * item.
   */
  private val __insertAdapterOfUpdateQueueEntity: EntityInsertAdapter<UpdateQueueEntity>

  /**
   * INSERT OR REPLACE: a row that clashes with an existing one on a unique key replaces it.
   */
  private val __insertAdapterOfUpdateArtifactEntity: EntityInsertAdapter<UpdateArtifactEntity>

  /**
   * INSERT OR REPLACE, so writing a session for a key that already has one overwrites it;
   * upsertSession relies on this.
   */
  private val __insertAdapterOfInstallSessionEntity: EntityInsertAdapter<InstallSessionEntity>
  /**
   * The adapters are built once here and reused for every insert, so each INSERT text is created
   * only once.
   */
  init {
    this.__db = __db
    // The 19 placeholders are bound as 1 to 19 in the order of the column list. Adding a column
    // means changing the list, the placeholder count and the bind indexes together.
    this.__insertAdapterOfUpdateQueueEntity = object : EntityInsertAdapter<UpdateQueueEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `update_queue` (`id`,`packageName`,`label`,`versionName`,`versionCode`,`source`,`state`,`priority`,`position`,`downloadedBytes`,`totalBytes`,`errorCode`,`errorDetail`,`signingDigests`,`githubRepositoryOwner`,`githubRepositoryName`,`githubReleaseId`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Non-null columns bind directly. Nullable text goes through bindNullableText so that null
      // becomes SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: UpdateQueueEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindText(3, entity.label)
        statement.bindText(4, entity.versionName)
        statement.bindLong(5, entity.versionCode)
        // Source and state are stored as the constant's name; for example ManagedSource.GITHUB is
        // stored as "GITHUB", and the stringToEnum helpers read it back with valueOf.
        statement.bindText(6, __ManagedSource_enumToString(entity.source))
        statement.bindText(7, __QueueState_enumToString(entity.state))
        // The Int priority is widened to a long here and narrowed back with toInt when the row is
        // read.
        statement.bindLong(8, entity.priority.toLong())
        statement.bindLong(9, entity.position)
        statement.bindLong(10, entity.downloadedBytes)
        statement.bindLong(11, entity.totalBytes)
        bindNullableText(statement, 12, entity.errorCode?.let { __QueueErrorCode_enumToString(it) })
        bindNullableText(statement, 13, entity.errorDetail)
        statement.bindText(14, entity.signingDigests)
        bindNullableText(statement, 15, entity.githubRepositoryOwner)
        bindNullableText(statement, 16, entity.githubRepositoryName)
        // githubReleaseId is a nullable Long, so it is bound by hand as NULL or as a long.
        val _tmpGithubReleaseId: Long? = entity.githubReleaseId
        if (_tmpGithubReleaseId == null) statement.bindNull(17) else statement.bindLong(17, _tmpGithubReleaseId)
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
      }
    }
    this.__insertAdapterOfUpdateArtifactEntity = object : EntityInsertAdapter<UpdateArtifactEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `update_artifacts` (`queueId`,`path`,`size`,`sourceHash`,`createdAt`,`lastAccessedAt`) VALUES (?,?,?,?,?,?)"

      // sourceHash is the only nullable column of an artifact row.
      protected override fun bind(statement: SQLiteStatement, entity: UpdateArtifactEntity) {
        statement.bindText(1, entity.queueId)
        statement.bindText(2, entity.path)
        statement.bindLong(3, entity.size)
        bindNullableText(statement, 4, entity.sourceHash)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastAccessedAt)
      }
    }
    this.__insertAdapterOfInstallSessionEntity = object : EntityInsertAdapter<InstallSessionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `install_sessions` (`queueId`,`packageName`,`sessionId`,`callbackToken`,`state`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InstallSessionEntity) {
        statement.bindText(1, entity.queueId)
        statement.bindText(2, entity.packageName)
        // The Int session id is widened to a long for SQLite.
        statement.bindLong(3, entity.sessionId.toLong())
        statement.bindText(4, entity.callbackToken)
        statement.bindText(5, entity.state)
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  /**
   * createFlow watches only "update_queue", with the false flag meaning no transaction. Each
   * change to that table re-runs the query and emits a fresh list. Rows come by priority
   * descending, then position ascending: a row with priority 1 and position 9 comes before one
   * with priority 0 and position 2.
   */
  public override fun observeAll(): Flow<List<UpdateQueueEntity>> {
    val _sql: String = "SELECT * FROM update_queue ORDER BY priority DESC, position"
    return createFlow(__db, false, arrayOf("update_queue")) { _connection ->
      _connection.prepare(_sql).use { _stmt -> __readUpdateQueueEntities(_stmt) }
    }
  }

  /**
   * Runs the same query and mapping as observeAll once, read-only.
   */
  public override suspend fun getAll(): List<UpdateQueueEntity> {
    val _sql: String = "SELECT * FROM update_queue ORDER BY priority DESC, position"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt -> __readUpdateQueueEntities(_stmt) }
    }
  }

  public override suspend fun getById(id: String): UpdateQueueEntity? {
    val _sql: String = "SELECT * FROM update_queue WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        // Returns the first mapped row, or null when no row has this id.
        __readUpdateQueueEntities(_stmt).firstOrNull()
      }
    }
  }

  public override suspend fun find(packageName: String, versionCode: Long, source: ManagedSource): UpdateQueueEntity? {
    val _sql: String = "SELECT * FROM update_queue WHERE packageName = ? AND versionCode = ? AND source = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, packageName)
        _stmt.bindLong(2, versionCode)
        // The source is compared by its constant name, the same form in which rows are written.
        _stmt.bindText(3, __ManagedSource_enumToString(source))
        __readUpdateQueueEntities(_stmt).firstOrNull()
      }
    }
  }

  /**
   * On an empty table MAX(position) is NULL, COALESCE turns it into 0 and the result is 1; with a
   * largest position of 7 the result is 8. The 1L fallback applies only if the aggregate returns
   * no row.
   */
  public override suspend fun nextPosition(): Long {
    val _sql: String = "SELECT COALESCE(MAX(position), 0) + 1 FROM update_queue"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt -> if (_stmt.step()) _stmt.getLong(0) else 1L }
    }
  }

  /**
   * The adapter binds the entity and runs the INSERT OR ABORT inside a write transaction.
   */
  public override suspend fun insert(entity: UpdateQueueEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUpdateQueueEntity.insert(_connection, entity)
  }

  /**
   * Passing null for errorCode or errorDetail clears that column. An id that matches no row
   * changes nothing and raises no error.
   */
  public override suspend fun updateState(id: String, state: QueueState, errorCode: QueueErrorCode?, errorDetail: String?, updatedAt: Long) {
    val _sql: String = "UPDATE update_queue SET state = ?, errorCode = ?, errorDetail = ?, updatedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, __QueueState_enumToString(state))
        bindNullableText(_stmt, 2, errorCode?.let { __QueueErrorCode_enumToString(it) })
        bindNullableText(_stmt, 3, errorDetail)
        _stmt.bindLong(4, updatedAt)
        _stmt.bindText(5, id)
        _stmt.step()
      }
    }
  }

  /**
   * Changes only the byte counters and updatedAt; the state is left as it is.
   */
  public override suspend fun updateProgress(id: String, downloadedBytes: Long, totalBytes: Long, updatedAt: Long) {
    val _sql: String = "UPDATE update_queue SET downloadedBytes = ?, totalBytes = ?, updatedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, downloadedBytes)
        _stmt.bindLong(2, totalBytes)
        _stmt.bindLong(3, updatedAt)
        _stmt.bindText(4, id)
        _stmt.step()
      }
    }
  }

  /**
   * Removes only the update_queue row with this id. An unknown id is a no-op.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM update_queue WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        _stmt.step()
      }
    }
  }

  public override suspend fun getArtifacts(queueId: String): List<UpdateArtifactEntity> {
    val _sql: String = "SELECT * FROM update_artifacts WHERE queueId = ? ORDER BY path"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, queueId)
        // Column indexes are looked up by name once, before the loop, and reused for every row.
        val _columnIndexOfQueueId: Int = getColumnIndexOrThrow(_stmt, "queueId")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfSourceHash: Int = getColumnIndexOrThrow(_stmt, "sourceHash")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessedAt")
        val _result: MutableList<UpdateArtifactEntity> = mutableListOf()
        // Each step moves to the next row until none are left, so an item with no artifacts yields
        // an empty list.
        while (_stmt.step()) {
          _result.add(UpdateArtifactEntity(
              _stmt.getText(_columnIndexOfQueueId),
              _stmt.getText(_columnIndexOfPath),
              _stmt.getLong(_columnIndexOfSize),
              if (_stmt.isNull(_columnIndexOfSourceHash)) null else _stmt.getText(_columnIndexOfSourceHash),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfLastAccessedAt)))
        }
        _result
      }
    }
  }

  public override suspend fun deleteArtifacts(queueId: String) {
    val _sql: String = "DELETE FROM update_artifacts WHERE queueId = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, queueId)
        _stmt.step()
      }
    }
  }

  /**
   * The adapter inserts each entity of the list in turn inside one write transaction; an empty
   * list inserts nothing.
   */
  public override suspend fun insertArtifacts(artifacts: List<UpdateArtifactEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUpdateArtifactEntity.insert(_connection, artifacts)
  }

  /**
   * Both statements run in one transaction, and the delete comes first. It removes every other row
   * with the same package, version code and source; the subquery reads this row's own source, and
   * id != ? keeps this row. The UPDATE can then give this row that identity without clashing with
   * a unique key. For example, if row A is (com.x, 5, GITHUB) and row B verifies as com.x 5, A is
   * deleted and B is updated. For an unknown id the subquery yields NULL, so nothing is deleted
   * and nothing is updated.
   */
  public override suspend fun recordIdentity(id: String, packageName: String, versionName: String, versionCode: Long, signingDigests: String, updatedAt: Long) {
    val _sqlDuplicates: String = "DELETE FROM update_queue WHERE packageName = ? AND versionCode = ? AND source = (SELECT source FROM update_queue WHERE id = ?) AND id != ?"
    val _sql: String = "UPDATE update_queue SET packageName = ?, versionName = ?, versionCode = ?, signingDigests = ?, state = ?, errorCode = NULL, errorDetail = NULL, updatedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sqlDuplicates).use { _stmt ->
        _stmt.bindText(1, packageName)
        _stmt.bindLong(2, versionCode)
        _stmt.bindText(3, id)
        _stmt.bindText(4, id)
        _stmt.step()
      }
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, packageName)
        _stmt.bindText(2, versionName)
        _stmt.bindLong(3, versionCode)
        _stmt.bindText(4, signingDigests)
        // Verification always moves the item to READY_TO_INSTALL, and the same statement clears
        // any earlier error.
        _stmt.bindText(5, __QueueState_enumToString(QueueState.READY_TO_INSTALL))
        _stmt.bindLong(6, updatedAt)
        _stmt.bindText(7, id)
        _stmt.step()
      }
    }
  }

  public override suspend fun upsertSession(session: InstallSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInstallSessionEntity.insert(_connection, session)
  }

  /**
   * performInTransactionSuspending wraps the interface's default body. Reading the old paths,
   * replacing the artifact rows and recording the identity therefore commit together, or all roll
   * back if one step throws.
   */
  public override suspend fun saveVerifiedArtifacts(
    queueId: String,
    packageName: String,
    versionName: String,
    versionCode: Long,
    signingDigests: String,
    artifacts: List<UpdateArtifactEntity>,
  ): List<String> = performInTransactionSuspending(__db) {
    // Calls the default body declared in UpdateQueueDao.
    super@UpdateQueueDao_Impl.saveVerifiedArtifacts(queueId, packageName, versionName, versionCode, signingDigests, artifacts)
  }

  /**
   * Shared by observeAll, getAll, getById and find. The constructor takes its arguments by
   * position, so they must stay in the order of UpdateQueueEntity's parameters. valueOf throws
   * IllegalArgumentException when a stored source, state or errorCode name matches no constant.
   */
  private fun __readUpdateQueueEntities(_stmt: SQLiteStatement): List<UpdateQueueEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
    val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
    val _columnIndexOfVersionName: Int = getColumnIndexOrThrow(_stmt, "versionName")
    val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_stmt, "versionCode")
    val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
    val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
    val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
    val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
    val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_stmt, "downloadedBytes")
    val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
    val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
    val _columnIndexOfErrorDetail: Int = getColumnIndexOrThrow(_stmt, "errorDetail")
    val _columnIndexOfSigningDigests: Int = getColumnIndexOrThrow(_stmt, "signingDigests")
    val _columnIndexOfGithubRepositoryOwner: Int = getColumnIndexOrThrow(_stmt, "githubRepositoryOwner")
    val _columnIndexOfGithubRepositoryName: Int = getColumnIndexOrThrow(_stmt, "githubRepositoryName")
    val _columnIndexOfGithubReleaseId: Int = getColumnIndexOrThrow(_stmt, "githubReleaseId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<UpdateQueueEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(UpdateQueueEntity(
          _stmt.getText(_columnIndexOfId),
          _stmt.getText(_columnIndexOfPackageName),
          _stmt.getText(_columnIndexOfLabel),
          _stmt.getText(_columnIndexOfVersionName),
          _stmt.getLong(_columnIndexOfVersionCode),
          __ManagedSource_stringToEnum(_stmt.getText(_columnIndexOfSource)),
          __QueueState_stringToEnum(_stmt.getText(_columnIndexOfState)),
          _stmt.getLong(_columnIndexOfPriority).toInt(),
          _stmt.getLong(_columnIndexOfPosition),
          _stmt.getLong(_columnIndexOfDownloadedBytes),
          _stmt.getLong(_columnIndexOfTotalBytes),
          if (_stmt.isNull(_columnIndexOfErrorCode)) null else __QueueErrorCode_stringToEnum(_stmt.getText(_columnIndexOfErrorCode)),
          if (_stmt.isNull(_columnIndexOfErrorDetail)) null else _stmt.getText(_columnIndexOfErrorDetail),
          _stmt.getText(_columnIndexOfSigningDigests),
          if (_stmt.isNull(_columnIndexOfGithubRepositoryOwner)) null else _stmt.getText(_columnIndexOfGithubRepositoryOwner),
          if (_stmt.isNull(_columnIndexOfGithubRepositoryName)) null else _stmt.getText(_columnIndexOfGithubRepositoryName),
          if (_stmt.isNull(_columnIndexOfGithubReleaseId)) null else _stmt.getLong(_columnIndexOfGithubReleaseId),
          _stmt.getLong(_columnIndexOfCreatedAt),
          _stmt.getLong(_columnIndexOfUpdatedAt)))
    }
    return _result
  }

  /**
   * Binds SQL NULL for a null value and the text otherwise.
   */
  private fun bindNullableText(_stmt: SQLiteStatement, index: Int, value: String?) {
    if (value == null) _stmt.bindNull(index) else _stmt.bindText(index, value)
  }

  /**
   * Each enum is converted with name on the way in and valueOf on the way out. Renaming a constant
   * would make rows already stored under the old name fail to read.
   */
  private fun __ManagedSource_enumToString(_value: ManagedSource): String = _value.name

  private fun __ManagedSource_stringToEnum(_value: String): ManagedSource = ManagedSource.valueOf(_value)

  private fun __QueueState_enumToString(_value: QueueState): String = _value.name

  private fun __QueueState_stringToEnum(_value: String): QueueState = QueueState.valueOf(_value)

  private fun __QueueErrorCode_enumToString(_value: QueueErrorCode): String = _value.name

  private fun __QueueErrorCode_stringToEnum(_value: String): QueueErrorCode = QueueErrorCode.valueOf(_value)

  public companion object {
    // Returns no converter classes, because the enum columns are converted by the private
    // functions above.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
