/*
 * Typed entry point to the SQLDelight database, whose companion hands out the schema and builds
 * instances from a driver.
 */
package com.garmenix.project.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garmenix.project.database.composeApp.schema
import com.garmenix.project.database.composeApp.newInstance

public interface OraDatabase : Transacter {
  public val oraDatabaseQueries: OraDatabaseQueries

  public companion object {
    /**
     * The getter runs on each access, and the schema value is synchronous.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = OraDatabase::class.schema

    /**
     * Lets callers write OraDatabase(driver), and each call builds a fresh instance over that
     * driver.
     */
    public operator fun invoke(driver: SqlDriver): OraDatabase =
        OraDatabase::class.newInstance(driver)
  }
}
