/*
 * Exposes the database and queries that are shared by every instance built from the same factory
 * class.
 */
package com.garmenix.project.sources.local.database

import com.garmenix.project.database.OraDatabase
import com.garmenix.project.database.OraDatabaseQueries

class Database(private val databaseDriverFactory: DatabaseDriverFactory) {
    private val shared = SharedDatabaseHolder.getOrCreate(databaseDriverFactory)

    val database: OraDatabase
        get() = shared.database

    val dbQuery: OraDatabaseQueries
        get() = shared.database.oraDatabaseQueries

    /**
     * Closes the driver shared by every such instance, not only this one.
     */
    fun close() {
        SharedDatabaseHolder.close(databaseDriverFactory)
    }
}
