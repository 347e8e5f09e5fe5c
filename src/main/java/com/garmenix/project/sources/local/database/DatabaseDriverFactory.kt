/*
 * Abstracts creation of the SQLDelight driver that backs the shared database.
 */
package com.garmenix.project.sources.local.database

import app.cash.sqldelight.db.SqlDriver

interface DatabaseDriverFactory {
    fun createDriver(): SqlDriver
}
