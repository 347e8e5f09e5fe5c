/*
 * Default upper bound on pooled SQLite connections for each PooledSqliteDriver.
 */
package com.garmenix.project.sources.local.sqldelight.database

const val DEFAULT_MAX_SQLITE_CONNECTIONS = 6
