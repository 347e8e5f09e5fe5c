package com.garmenix.project.sources.local.database

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Best-effort SQLite tuning.
 *
 * A PRAGMA that fails is ignored.
 */
fun applyLocalDatabasePragmas(driver: SqlDriver) {
    // Write-ahead logging lets readers proceed while a writer commits.
    runCatching {
        driver.executeQuery(
            identifier = null,
            sql = "PRAGMA journal_mode=WAL",
            mapper = { QueryResult.Value(Unit) },
            parameters = 0,
        )
    }

    // Waits up to 30000 ms, or 30 seconds, on a locked database before failing.
    runCatching {
        driver.executeQuery(
            identifier = null,
            sql = "PRAGMA busy_timeout=30000",
            mapper = { QueryResult.Value(Unit) },
            parameters = 0,
        )
    }

    // NORMAL syncs to disk less often than FULL, trading some durability on power loss for speed.
    runCatching {
        driver.executeQuery(
            identifier = null,
            sql = "PRAGMA synchronous=NORMAL",
            mapper = { QueryResult.Value(Unit) },
            parameters = 0,
        )
    }
}
