/*
 * Builds a current in-memory database, rolls three tables back to an older shape, runs
 * applyCompatibilityMigrations, and reads the rows back through the generated queries. The check
 * is that old rows survive while the new columns and tables appear with their defaults.
 */
package com.garmenix.project.sources.local.database

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.garmenix.project.database.OraDatabase
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CompatibilityMigrationsTest {

    @Test
    fun `an older database gains the new columns and tables and keeps its rows`() {
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        // Creating the full schema first lets the steps below drop and recreate only the tables
        // under test.
        OraDatabase.Schema.create(driver)
        // Bring three tables back to an older shape: a return policy without the later policy
        // columns, users with the old fullName column, and no pending-exchange table at all.
        listOf(
            "DROP TABLE ReturnPolicyEntity",
            """CREATE TABLE ReturnPolicyEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                mode TEXT NOT NULL DEFAULT 'ALL',
                productIds TEXT NOT NULL DEFAULT '[]',
                updatedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )""",
            "INSERT INTO ReturnPolicyEntity (businessId, mode) VALUES ('biz-1', 'SELECTED')",
            "DROP TABLE UserEntity",
            """CREATE TABLE UserEntity (
                userId TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                fullName TEXT,
                email TEXT,
                phone TEXT,
                roleId TEXT NOT NULL,
                pin TEXT,
                profilePicture TEXT,
                isApproved INTEGER NOT NULL DEFAULT 0,
                userStatus TEXT NOT NULL DEFAULT 'Active',
                createdAt TEXT,
                lastLogin TEXT
            )""",
            "INSERT INTO UserEntity (userId, businessId, fullName, roleId) VALUES ('u1', 'biz-1', 'Old Name', 'r1')",
            "DROP TABLE PendingExchangeEntity",
        ).forEach { driver.execute(null, it, 0) }

        // Runs before the queries below, which read columns that the old tables lack.
        applyCompatibilityMigrations(driver)

        val queries = OraDatabase(driver).oraDatabaseQueries
        val policy = queries.getReturnPolicy("biz-1").executeAsOne()
        assertEquals("SELECTED", policy.mode)
        // The old row gets the defaults: a 7-day return window and exchange mode ANY.
        assertEquals(7L, policy.returnWindowDays)
        assertEquals("ANY", policy.exchangeMode)
        val user = queries.getUserById("u1").executeAsOne()
        assertEquals("r1", user.roleId)
        // is_synced is added and reads 1 for the existing row, and the old fullName value is split
        // at the space into first and last name.
        assertEquals(1L, user.is_synced)
        assertEquals("Old" to "Name", user.firstName to user.lastName)
        // The dropped table is created again, so the lookup returns null rather than failing.
        assertNull(queries.getPendingExchange("o1").executeAsOneOrNull())
        driver.close()
    }
}
