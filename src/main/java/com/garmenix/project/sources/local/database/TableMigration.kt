package com.garmenix.project.sources.local.database

/**
 * A `CREATE TABLE` statement; see also [ColumnMigration].
 */
private data class TableMigration(
    val createSql: String,
)
