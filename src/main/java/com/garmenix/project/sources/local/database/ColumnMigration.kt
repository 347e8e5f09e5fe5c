package com.garmenix.project.sources.local.database

/** A column, with its SQL definition, belonging to a table. */
internal data class ColumnMigration(
    val table: String,
    val columnName: String,
    val columnDefinition: String,
)
