/*
 * Caches one driver and database per factory class under one lock; getOrCreate builds the pair on
 * first request, and close removes and closes it so the next request builds afresh.
 */
package com.garmenix.project.sources.local.database

import app.cash.sqldelight.db.SqlDriver
import com.garmenix.project.database.OraDatabase

/**
 * Ensures the same [SqlDriver] + [OraDatabase] backs every [Database] instance for a given
 * [DatabaseDriverFactory] class.
 */
internal object SharedDatabaseHolder {
    private val lock = Any()

    data class Entry(
        val driver: SqlDriver,
        val database: OraDatabase,
    )

    private val entries = LinkedHashMap<String, Entry>()

    fun getOrCreate(databaseDriverFactory: DatabaseDriverFactory): Entry {
        // Classes without a qualified name, such as anonymous ones, fall back to toString as key.
        val key = databaseDriverFactory::class.qualifiedName ?: databaseDriverFactory::class.toString()
        return synchronized(lock) {
            entries.getOrPut(key) {
                val driver = databaseDriverFactory.createDriver()
                Entry(driver, OraDatabase(driver))
            }
        }
    }

    fun close(databaseDriverFactory: DatabaseDriverFactory) {
        val key = databaseDriverFactory::class.qualifiedName ?: databaseDriverFactory::class.toString()
        synchronized(lock) {
            // Closing an unknown key does nothing.
            entries.remove(key)?.driver?.close()
        }
    }
}
