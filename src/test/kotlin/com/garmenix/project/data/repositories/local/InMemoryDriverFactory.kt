package com.garmenix.project.data.repositories.local

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.garmenix.project.database.OraDatabase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.DatabaseDriverFactory

/** A fresh in-memory SQLite database with the app schema; shared by every repository until closed. */
class InMemoryDriverFactory : DatabaseDriverFactory {
    override fun createDriver(): SqlDriver =
        JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).also { OraDatabase.Schema.create(it) }
}

fun <T> DataResult<T>.data(): T = when (this) {
    is DataResult.Success -> data
    is DataResult.Error -> throw AssertionError("expected Success, got Error($message)")
}
