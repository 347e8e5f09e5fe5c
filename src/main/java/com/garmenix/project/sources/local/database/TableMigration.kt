package com.garmenix.project.sources.local.database

/**
 * A `CREATE TABLE` statement; see also [ColumnMigration].
 *
 * createSql runs on every call, so it must be repeatable, as CREATE TABLE IF NOT EXISTS is. An
 * existing table with an older shape is left as it is. A column added to one of these definitions
 * reaches existing databases only through a matching ColumnMigration entry.
 */
internal data class TableMigration(
    val createSql: String,
)
