/*
 * Declares the Room database with its two DAOs and hands out one instance per application context.
 * The instance is built on the first request, under a lock, and stored in a file named
 * "sollarel.db".
 */
package dev.sollarel.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database. SollaRelDatabase_Impl holds what Room's processor generates for it.
 */
abstract class SollaRelDatabase : RoomDatabase() {
    abstract val updateQueueDao: UpdateQueueDao
    abstract val catalogCacheDao: CatalogCacheDao

    companion object {
        private var instance: Pair<Context, SollaRelDatabase>? = null

        /** One database per application context. */
        @Synchronized
        fun getInstance(context: Context): SollaRelDatabase {
            val application = context.applicationContext
            // The cache is checked by identity on the application context. A different context
            // builds a new database, which then replaces the cached pair.
            instance?.takeIf { it.first === application }?.let { return it.second }
            val database = Room.databaseBuilder(application, SollaRelDatabase::class.java, "sollarel.db").build()
            instance = application to database
            return database
        }
    }
}
