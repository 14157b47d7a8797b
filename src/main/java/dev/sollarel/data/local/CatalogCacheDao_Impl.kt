/*
 * Implements the catalog cache DAO on Room's SQLite driver API. Each query runs its SQL inside
 * performSuspending on a connection from the database, binds parameters by position and reads
 * result columns by name into entity objects. Inserts go through two adapters that write every
 * column with INSERT OR REPLACE, so a new row overwrites any existing row it conflicts with on a
 * key. The two replace methods wrap the interface's delete-then-insert default bodies in a single
 * transaction. Readers therefore never see a category list or a page that has been cleared but not
 * yet refilled.
 */
package dev.sollarel.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class CatalogCacheDao_Impl(
  __db: RoomDatabase,
) : CatalogCacheDao {
  private val __db: RoomDatabase

  /**
   * Both adapters are built once in init and reused by every insertCategories and insertApps call.
   */
  private val __insertAdapterOfCatalogCategoryEntity: EntityInsertAdapter<CatalogCategoryEntity>

  private val __insertAdapterOfCatalogAppEntity: EntityInsertAdapter<CatalogAppEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCatalogCategoryEntity = object : EntityInsertAdapter<CatalogCategoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `catalog_categories` (`slug`,`title`,`iconUrl`,`position`,`cachedAt`) VALUES (?,?,?,?,?)"

      // Positions 1 to 5 follow the column list of the INSERT above. A null iconUrl has to go
      // through bindNull, because bindText takes only a non-null String.
      protected override fun bind(statement: SQLiteStatement, entity: CatalogCategoryEntity) {
        statement.bindText(1, entity.slug)
        statement.bindText(2, entity.title)
        val _tmpIconUrl: String? = entity.iconUrl
        if (_tmpIconUrl == null) statement.bindNull(3) else statement.bindText(3, _tmpIconUrl)
        // SQLite stores position as an integer, so the Int is widened to Long here, and
        // getCategories narrows it back with toInt.
        statement.bindLong(4, entity.position.toLong())
        statement.bindLong(5, entity.cachedAt)
      }
    }
    this.__insertAdapterOfCatalogAppEntity = object : EntityInsertAdapter<CatalogAppEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `catalog_apps` (`slug`,`page`,`position`,`packageName`,`name`,`categoryLabel`,`iconUrl`,`rating`,`lastPage`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // The ten parameters follow the column list in order. Each nullable field (categoryLabel,
      // iconUrl, rating and lastPage) is bound as NULL when it is absent.
      protected override fun bind(statement: SQLiteStatement, entity: CatalogAppEntity) {
        statement.bindText(1, entity.slug)
        statement.bindLong(2, entity.page.toLong())
        statement.bindLong(3, entity.position.toLong())
        statement.bindText(4, entity.packageName)
        statement.bindText(5, entity.name)
        val _tmpCategoryLabel: String? = entity.categoryLabel
        if (_tmpCategoryLabel == null) statement.bindNull(6) else statement.bindText(6, _tmpCategoryLabel)
        val _tmpIconUrl: String? = entity.iconUrl
        if (_tmpIconUrl == null) statement.bindNull(7) else statement.bindText(7, _tmpIconUrl)
        val _tmpRating: Double? = entity.rating
        if (_tmpRating == null) statement.bindNull(8) else statement.bindDouble(8, _tmpRating)
        val _tmpLastPage: Int? = entity.lastPage
        if (_tmpLastPage == null) statement.bindNull(9) else statement.bindLong(9, _tmpLastPage.toLong())
        statement.bindLong(10, entity.cachedAt)
      }
    }
  }

  public override suspend fun getCategories(): List<CatalogCategoryEntity> {
    val _sql: String = "SELECT * FROM catalog_categories ORDER BY position"
    // The flags ask for a read-only connection outside a transaction. Column indexes are looked up
    // by name once, before the loop, and getColumnIndexOrThrow fails if a column is missing from
    // the table.
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        val _result: MutableList<CatalogCategoryEntity> = mutableListOf()
        // step() returns false once it is past the last row, so an empty table gives an empty
        // list.
        while (_stmt.step()) {
          _result.add(CatalogCategoryEntity(
              _stmt.getText(_columnIndexOfSlug),
              _stmt.getText(_columnIndexOfTitle),
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl),
              _stmt.getLong(_columnIndexOfPosition).toInt(),
              _stmt.getLong(_columnIndexOfCachedAt)))
        }
        // The rows are already copied into entities, so the list stays valid after use closes the
        // statement.
        _result
      }
    }
  }

  public override suspend fun clearCategories() {
    val _sql: String = "DELETE FROM catalog_categories"
    // Asks for a writable connection inside a transaction. The single step() runs the DELETE once,
    // with no rows returned.
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt -> _stmt.step() }
    }
  }

  /**
   * The adapter binds and executes the INSERT once per entity, so an empty list writes nothing.
   */
  public override suspend fun insertCategories(categories: List<CatalogCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCatalogCategoryEntity.insert(_connection, categories)
  }

  public override suspend fun getPage(slug: String, page: Int): List<CatalogAppEntity> {
    val _sql: String = "SELECT * FROM catalog_apps WHERE slug = ? AND page = ? ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, slug)
        // slug and page together select one cached page, and ORDER BY position restores the order
        // in which its apps were stored.
        _stmt.bindLong(2, page.toLong())
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryLabel: Int = getColumnIndexOrThrow(_stmt, "categoryLabel")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfLastPage: Int = getColumnIndexOrThrow(_stmt, "lastPage")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        val _result: MutableList<CatalogAppEntity> = mutableListOf()
        while (_stmt.step()) {
          // Every nullable column is checked with isNull before it is read. A NULL rating
          // therefore comes back as null rather than 0.0, and a NULL lastPage as null rather than
          // 0.
          _result.add(CatalogAppEntity(
              _stmt.getText(_columnIndexOfSlug),
              _stmt.getLong(_columnIndexOfPage).toInt(),
              _stmt.getLong(_columnIndexOfPosition).toInt(),
              _stmt.getText(_columnIndexOfPackageName),
              _stmt.getText(_columnIndexOfName),
              if (_stmt.isNull(_columnIndexOfCategoryLabel)) null else _stmt.getText(_columnIndexOfCategoryLabel),
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl),
              if (_stmt.isNull(_columnIndexOfRating)) null else _stmt.getDouble(_columnIndexOfRating),
              if (_stmt.isNull(_columnIndexOfLastPage)) null else _stmt.getLong(_columnIndexOfLastPage).toInt(),
              _stmt.getLong(_columnIndexOfCachedAt)))
        }
        _result
      }
    }
  }

  public override suspend fun clearPage(slug: String, page: Int) {
    val _sql: String = "DELETE FROM catalog_apps WHERE slug = ? AND page = ?"
    // Deletes only the rows of this one slug and page, leaving the other cached pages of the same
    // category in place.
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, slug)
        _stmt.bindLong(2, page.toLong())
        _stmt.step()
      }
    }
  }

  public override suspend fun insertApps(apps: List<CatalogAppEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCatalogAppEntity.insert(_connection, apps)
  }

  /**
   * Runs the interface's default body inside one transaction, so the DELETE and the INSERTs commit
   * together. If an insert throws, the transaction rolls back and the previous categories remain.
   */
  public override suspend fun replaceCategories(categories: List<CatalogCategoryEntity>): Unit = performInTransactionSuspending(__db) {
    // The super@ qualifier calls the default body in CatalogCacheDao. Without it, this call would
    // recurse into the override itself.
    super@CatalogCacheDao_Impl.replaceCategories(categories)
  }

  /**
   * The same as replaceCategories, limited to one slug and page: the page's old rows are removed
   * and the new ones written atomically.
   */
  public override suspend fun replacePage(slug: String, page: Int, apps: List<CatalogAppEntity>): Unit = performInTransactionSuspending(__db) {
    super@CatalogCacheDao_Impl.replacePage(slug, page, apps)
  }

  public companion object {
    /**
     * No type converters are needed, because every column maps to a String, an Int, a Long or a
     * Double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
