package com.garmenix.project.database.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garmenix.project.database.OraDatabase
import kotlin.Unit
import kotlin.reflect.KClass

/**
 * Schema accessor on KClass<OraDatabase>, served by OraDatabaseImpl.Schema.
 */
internal val KClass<OraDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = OraDatabaseImpl.Schema

/**
 * Builds a new OraDatabaseImpl over the given driver on every call.
 */
internal fun KClass<OraDatabase>.newInstance(driver: SqlDriver): OraDatabase =
    OraDatabaseImpl(driver)
