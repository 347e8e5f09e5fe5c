package com.garmenix.project.sources.local.sqldelight.database

import app.cash.sqldelight.db.SqlDriver
import com.garmenix.project.database.OraDatabase
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import com.garmenix.project.sources.local.database.applyCompatibilityMigrations
import com.garmenix.project.sources.local.database.applyLocalDatabasePragmas
import java.io.File
import java.util.Properties

class JvmDatabaseDriverFactory : DatabaseDriverFactory {
    override fun createDriver(): SqlDriver {
        val databaseFile = File(System.getProperty("user.home"), ".ora/ora.db")
        // This is checked before any connection opens, because opening a SQLite connection creates
        // the file; an existing file of zero bytes also counts as new.
        val needsSchema = !databaseFile.exists() || databaseFile.length() == 0L
        databaseFile.parentFile?.mkdirs()
        val connectionProperties =
            Properties().apply {
                setProperty("busy_timeout", "30000")
                setProperty("journal_mode", "WAL")
                setProperty("synchronous", "NORMAL")
            }
        val driver =
            PooledSqliteDriver(
                url = "jdbc:sqlite:${databaseFile.absolutePath}",
                properties = connectionProperties,
            )
        applyLocalDatabasePragmas(driver)
        if (needsSchema) {
            OraDatabase.Schema.create(driver)
        }
        applyCompatibilityMigrations(driver)
        return driver
    }
}
