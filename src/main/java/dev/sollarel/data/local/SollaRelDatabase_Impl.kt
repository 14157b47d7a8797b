/*
 * Backs the SollaRelDatabase Room database with a schema of five tables: an update queue,
 * per-entry artifacts and install sessions that depend on it, and two catalog cache tables for
 * categories and paged app listings. When a connection opens, Room goes through
 * createOpenDelegate. createAllTables builds a fresh file, and onOpen turns on foreign keys and
 * starts change tracking. onValidateSchema then compares each table on disk with the expected
 * layout before any query runs. The invalidation tracker and clearAllTables name the same five
 * tables, so a new table has to be added to each list. The two DAOs are built lazily over this
 * instance and shared after first use.
 */
package dev.sollarel.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNCHECKED_CAST"])
internal class SollaRelDatabase_Impl : SollaRelDatabase() {
  /**
   * Built on the first read of updateQueueDao and reused afterward. Kotlin's default lazy is
   * synchronized, so concurrent first reads still share a single DAO instance.
   */
  private val _updateQueueDao: Lazy<UpdateQueueDao> = lazy {
    UpdateQueueDao_Impl(this)
  }

  /**
   * Follows the same lazy, single-instance rule as the queue DAO, here for the catalog cache DAO.
   */
  private val _catalogCacheDao: Lazy<CatalogCacheDao> = lazy {
    CatalogCacheDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version, 2, and the identity hashes that Room compares with the
    // hash stored in room_master_table. The first hash must stay equal to the value
    // createAllTables writes, or an existing file is treated as a different schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "24a8f55169115662c70b0e5785c5aa2c", "7b6c37a742cf89fc583381d4d786b03f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Rows are keyed by a text id. Sizes, priority, position and timestamps are non-null
        // integers, while the error columns and the three GitHub columns accept null for entries
        // that have no such data.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `update_queue` (`id` TEXT NOT NULL, `packageName` TEXT NOT NULL, `label` TEXT NOT NULL, `versionName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `source` TEXT NOT NULL, `state` TEXT NOT NULL, `priority` INTEGER NOT NULL, `position` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `errorCode` TEXT, `errorDetail` TEXT, `signingDigests` TEXT NOT NULL, `githubRepositoryOwner` TEXT, `githubRepositoryName` TEXT, `githubReleaseId` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The unique key spans three columns. Two entries for package "a.b" at versionCode 5 clash
        // only if their source is also equal, so the same version from two sources can be queued
        // side by side.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_update_queue_packageName_versionCode_source` ON `update_queue` (`packageName`, `versionCode`, `source`)")
        // Each queue entry may own many artifacts, one per path, because the key is (queueId,
        // path). Deleting queue entry "q1" also deletes every artifact whose queueId is "q1", but
        // only while foreign keys are enabled.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `update_artifacts` (`queueId` TEXT NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `sourceHash` TEXT, `createdAt` INTEGER NOT NULL, `lastAccessedAt` INTEGER NOT NULL, PRIMARY KEY(`queueId`, `path`), FOREIGN KEY(`queueId`) REFERENCES `update_queue`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_update_artifacts_queueId` ON `update_artifacts` (`queueId`)")
        // Because queueId alone is the primary key, each queue entry has at most one install
        // session, and that session cascades away with its entry.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `install_sessions` (`queueId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `callbackToken` TEXT NOT NULL, `state` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`queueId`), FOREIGN KEY(`queueId`) REFERENCES `update_queue`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_install_sessions_packageName` ON `install_sessions` (`packageName`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalog_categories` (`slug` TEXT NOT NULL, `title` TEXT NOT NULL, `iconUrl` TEXT, `position` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`slug`))")
        // Rows are keyed by slug, page and position. For example, ("games", 2, 0) is the first app
        // on page 2 of that slug, and storing the same triple again targets the same row. The slug
        // and page index serves page lookups.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalog_apps` (`slug` TEXT NOT NULL, `page` INTEGER NOT NULL, `position` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `name` TEXT NOT NULL, `categoryLabel` TEXT, `iconUrl` TEXT, `rating` REAL, `lastPage` INTEGER, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`slug`, `page`, `position`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_apps_slug_page` ON `catalog_apps` (`slug`, `page`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row under the fixed id, so recreating the tables
        // overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '24a8f55169115662c70b0e5785c5aa2c')")
      }

      // Only the five data tables are dropped. room_master_table survives, and SQLite removes each
      // table's indices along with the table.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `update_queue`")
        connection.execSQL("DROP TABLE IF EXISTS `update_artifacts`")
        connection.execSQL("DROP TABLE IF EXISTS `install_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `catalog_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `catalog_apps`")
      }

      // Nothing is seeded after creation, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts change tracking on this connection so that observers of the tables listed in
        // createInvalidationTracker are notified of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step, so migration SQL does not execute with full-text sync
        // triggers still attached.
        dropFtsSyncTriggers(connection)
      }

      // Nothing needs to run after migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in a fixed order and returns at the first mismatch. If update_queue is
      // wrong, the later four tables are never read, and the reported failure names only that
      // first table.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUpdateQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the column's position in the primary key. Here 1 marks id as the
        // sole key column, and 0 on the other columns marks them as not part of the key.
        _columnsUpdateQueue.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsUpdateQueue.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0,
            null, 1))
        _columnsUpdateQueue.put("label", TableInfo.Column("label", "TEXT", true, 0, null, 1))
        _columnsUpdateQueue.put("versionName", TableInfo.Column("versionName", "TEXT", true, 0,
            null, 1))
        _columnsUpdateQueue.put("versionCode", TableInfo.Column("versionCode", "INTEGER", true, 0,
            null, 1))
        _columnsUpdateQueue.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsUpdateQueue.put("state", TableInfo.Column("state", "TEXT", true, 0, null, 1))
        _columnsUpdateQueue.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null,
            1))
        _columnsUpdateQueue.put("position", TableInfo.Column("position", "INTEGER", true, 0, null,
            1))
        _columnsUpdateQueue.put("downloadedBytes", TableInfo.Column("downloadedBytes", "INTEGER",
            true, 0, null, 1))
        _columnsUpdateQueue.put("totalBytes", TableInfo.Column("totalBytes", "INTEGER", true, 0,
            null, 1))
        _columnsUpdateQueue.put("errorCode", TableInfo.Column("errorCode", "TEXT", false, 0, null,
            1))
        _columnsUpdateQueue.put("errorDetail", TableInfo.Column("errorDetail", "TEXT", false, 0,
            null, 1))
        _columnsUpdateQueue.put("signingDigests", TableInfo.Column("signingDigests", "TEXT", true,
            0, null, 1))
        _columnsUpdateQueue.put("githubRepositoryOwner",
            TableInfo.Column("githubRepositoryOwner", "TEXT", false, 0, null, 1))
        _columnsUpdateQueue.put("githubRepositoryName",
            TableInfo.Column("githubRepositoryName", "TEXT", false, 0, null, 1))
        _columnsUpdateQueue.put("githubReleaseId", TableInfo.Column("githubReleaseId", "INTEGER",
            false, 0, null, 1))
        _columnsUpdateQueue.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsUpdateQueue.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            1))
        val _foreignKeysUpdateQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUpdateQueue: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the index as unique, matching CREATE UNIQUE INDEX in createAllTables. Both
        // the column order and the ASC order of each column must match the index on disk.
        _indicesUpdateQueue.add(TableInfo.Index("index_update_queue_packageName_versionCode_source",
            true, listOf("packageName", "versionCode", "source"), listOf("ASC", "ASC", "ASC")))
        val _infoUpdateQueue: TableInfo = TableInfo("update_queue", _columnsUpdateQueue,
            _foreignKeysUpdateQueue, _indicesUpdateQueue)
        // Reads the table's actual columns, keys and indices from the open file, so the comparison
        // reflects what an older version or a migration left behind.
        val _existingUpdateQueue: TableInfo = read(connection, "update_queue")
        if (!_infoUpdateQueue.equals(_existingUpdateQueue)) {
          // A failed result carries the table name, the entity class, and both descriptions, so
          // the mismatch can be reported with its expected and found layouts.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |update_queue(dev.sollarel.data.local.UpdateQueueEntity).
              | Expected:
              |""".trimMargin() + _infoUpdateQueue + """
              |
              | Found:
              |""".trimMargin() + _existingUpdateQueue)
        }
        val _columnsUpdateArtifacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // queueId is position 1 and path is position 2 of the composite key, so swapping them
        // would fail validation even though the columns are the same.
        _columnsUpdateArtifacts.put("queueId", TableInfo.Column("queueId", "TEXT", true, 1, null,
            1))
        _columnsUpdateArtifacts.put("path", TableInfo.Column("path", "TEXT", true, 2, null, 1))
        _columnsUpdateArtifacts.put("size", TableInfo.Column("size", "INTEGER", true, 0, null, 1))
        _columnsUpdateArtifacts.put("sourceHash", TableInfo.Column("sourceHash", "TEXT", false, 0,
            null, 1))
        _columnsUpdateArtifacts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, 1))
        _columnsUpdateArtifacts.put("lastAccessedAt", TableInfo.Column("lastAccessedAt", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysUpdateArtifacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments give the referenced table, then the delete action, then the update action,
        // then the local and referenced columns. CASCADE and NO ACTION must stay in this order to
        // match the DDL.
        _foreignKeysUpdateArtifacts.add(TableInfo.ForeignKey("update_queue", "CASCADE", "NO ACTION",
            listOf("queueId"), listOf("id")))
        val _indicesUpdateArtifacts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUpdateArtifacts.add(TableInfo.Index("index_update_artifacts_queueId", false,
            listOf("queueId"), listOf("ASC")))
        val _infoUpdateArtifacts: TableInfo = TableInfo("update_artifacts", _columnsUpdateArtifacts,
            _foreignKeysUpdateArtifacts, _indicesUpdateArtifacts)
        val _existingUpdateArtifacts: TableInfo = read(connection, "update_artifacts")
        if (!_infoUpdateArtifacts.equals(_existingUpdateArtifacts)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |update_artifacts(dev.sollarel.data.local.UpdateArtifactEntity).
              | Expected:
              |""".trimMargin() + _infoUpdateArtifacts + """
              |
              | Found:
              |""".trimMargin() + _existingUpdateArtifacts)
        }
        val _columnsInstallSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInstallSessions.put("queueId", TableInfo.Column("queueId", "TEXT", true, 1, null,
            1))
        _columnsInstallSessions.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0,
            null, 1))
        _columnsInstallSessions.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0,
            null, 1))
        _columnsInstallSessions.put("callbackToken", TableInfo.Column("callbackToken", "TEXT", true,
            0, null, 1))
        _columnsInstallSessions.put("state", TableInfo.Column("state", "TEXT", true, 0, null, 1))
        _columnsInstallSessions.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysInstallSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // This is the same cascade-on-delete link to update_queue as for artifacts, and it must
        // match the FOREIGN KEY clause of install_sessions.
        _foreignKeysInstallSessions.add(TableInfo.ForeignKey("update_queue", "CASCADE", "NO ACTION",
            listOf("queueId"), listOf("id")))
        val _indicesInstallSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesInstallSessions.add(TableInfo.Index("index_install_sessions_packageName", false,
            listOf("packageName"), listOf("ASC")))
        val _infoInstallSessions: TableInfo = TableInfo("install_sessions", _columnsInstallSessions,
            _foreignKeysInstallSessions, _indicesInstallSessions)
        val _existingInstallSessions: TableInfo = read(connection, "install_sessions")
        if (!_infoInstallSessions.equals(_existingInstallSessions)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |install_sessions(dev.sollarel.data.local.InstallSessionEntity).
              | Expected:
              |""".trimMargin() + _infoInstallSessions + """
              |
              | Found:
              |""".trimMargin() + _existingInstallSessions)
        }
        val _columnsCatalogCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCatalogCategories.put("slug", TableInfo.Column("slug", "TEXT", true, 1, null, 1))
        _columnsCatalogCategories.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsCatalogCategories.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0, null,
            1))
        _columnsCatalogCategories.put("position", TableInfo.Column("position", "INTEGER", true, 0,
            null, 1))
        _columnsCatalogCategories.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysCatalogCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The category table declares no indices beyond its primary key on slug.
        val _indicesCatalogCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCatalogCategories: TableInfo = TableInfo("catalog_categories",
            _columnsCatalogCategories, _foreignKeysCatalogCategories, _indicesCatalogCategories)
        val _existingCatalogCategories: TableInfo = read(connection, "catalog_categories")
        if (!_infoCatalogCategories.equals(_existingCatalogCategories)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |catalog_categories(dev.sollarel.data.local.CatalogCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogCategories)
        }
        val _columnsCatalogApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // slug, page and position take key positions 1, 2 and 3, in the same order as the PRIMARY
        // KEY clause.
        _columnsCatalogApps.put("slug", TableInfo.Column("slug", "TEXT", true, 1, null, 1))
        _columnsCatalogApps.put("page", TableInfo.Column("page", "INTEGER", true, 2, null, 1))
        _columnsCatalogApps.put("position", TableInfo.Column("position", "INTEGER", true, 3, null,
            1))
        _columnsCatalogApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0,
            null, 1))
        _columnsCatalogApps.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsCatalogApps.put("categoryLabel", TableInfo.Column("categoryLabel", "TEXT", false, 0,
            null, 1))
        _columnsCatalogApps.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0, null, 1))
        _columnsCatalogApps.put("rating", TableInfo.Column("rating", "REAL", false, 0, null, 1))
        _columnsCatalogApps.put("lastPage", TableInfo.Column("lastPage", "INTEGER", false, 0, null,
            1))
        _columnsCatalogApps.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null,
            1))
        val _foreignKeysCatalogApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCatalogApps: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCatalogApps.add(TableInfo.Index("index_catalog_apps_slug_page", false,
            listOf("slug", "page"), listOf("ASC", "ASC")))
        val _infoCatalogApps: TableInfo = TableInfo("catalog_apps", _columnsCatalogApps,
            _foreignKeysCatalogApps, _indicesCatalogApps)
        val _existingCatalogApps: TableInfo = read(connection, "catalog_apps")
        if (!_infoCatalogApps.equals(_existingCatalogApps)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |catalog_apps(dev.sollarel.data.local.CatalogAppEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogApps + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogApps)
        }
        // All five tables matched, so the database can be used without a migration.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because no table here has full-text shadow tables and no views are
    // declared.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only writes to these named tables reach observers, so any new table must be listed here to
    // trigger updates.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "update_queue",
        "update_artifacts", "install_sessions", "catalog_categories", "catalog_apps")
  }

  public override fun clearAllTables() {
    // true tells the base class that the schema has foreign keys, since update_artifacts and
    // install_sessions reference update_queue. The clear covers all five data tables and leaves
    // room_master_table alone.
    super.performClear(true, "update_queue", "update_artifacts", "install_sessions",
        "catalog_categories", "catalog_apps")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Maps each DAO interface to the converter classes its implementation needs, so the base class
    // can check that all of them were supplied.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UpdateQueueDao::class, UpdateQueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatalogCacheDao::class, CatalogCacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, so an empty set is returned.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations are declared, so moving an older file to version 2 depends on
    // migrations supplied when the database is built.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Delegates to the lazy holder, so every read returns the same UpdateQueueDao_Impl.
   */
  public override val updateQueueDao: UpdateQueueDao
    get() = _updateQueueDao.value

  /**
   * Delegates to the lazy holder, so every read returns the same CatalogCacheDao_Impl.
   */
  public override val catalogCacheDao: CatalogCacheDao
    get() = _catalogCacheDao.value
}
