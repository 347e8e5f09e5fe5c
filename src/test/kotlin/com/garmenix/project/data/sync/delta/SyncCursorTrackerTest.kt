/*
 * Drives SyncCursorTracker over a map of cursors keyed by business and table, and over a server
 * whose clock and changed flag the tests set by hand. The tracker reads the cursor, hands the
 * callback the time to pull from, and saves the given server time only when the callback reports
 * success. The second test checks that a table the server reports unchanged skips its callback yet
 * still moves its cursor. It also checks that a repair key clears the business's cursors only on
 * its first use.
 */
package com.garmenix.project.data.sync.delta

import com.garmenix.project.domain.models.SyncCursorDomain
import com.garmenix.project.domain.repositories.sqldelight.SyncCursorLocalRepository
import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking

class SyncCursorTrackerTest {
    private class Cursors : SyncCursorLocalRepository {
        val rows = mutableMapOf<Pair<String, String>, SyncCursorDomain>()
        override suspend fun getCursor(businessId: String, tableName: String) = DataResult.Success(rows[businessId to tableName])
        override suspend fun saveCursor(cursor: SyncCursorDomain): DataResult<Unit> {
            rows[cursor.businessId to cursor.tableName] = cursor
            return DataResult.Success(Unit)
        }
        override suspend fun clearCursors(businessId: String): DataResult<Unit> {
            // Removes only this business's cursors, so other businesses keep theirs.
            rows.keys.removeAll { it.first == businessId }
            return DataResult.Success(Unit)
        }
    }

    private class Server(var now: Instant, var changed: Boolean = true) : SyncChangeRepository {
        override suspend fun fetchServerNow(): DataResult<Instant> = DataResult.Success(now)
        override suspend fun hasChangesSince(table: String, businessId: String, since: Instant) = DataResult.Success(changed)
    }

    @Test
    fun `the first pull is full, later pulls ask from the last server time minus the overlap, and a failed pull keeps the cursor`() = runBlocking {
        val t1 = Clock.System.now()
        val server = Server(t1)
        val tracker = SyncCursorTracker(Cursors(), server)
        val asked = mutableListOf<Instant?>()

        // There is no cursor yet, so the callback gets null; it reports success, so the cursor
        // becomes t1.
        tracker.pullDelta("b1", "orders", tracker.serverNow()) { asked += it; true }
        server.now = t1 + 10.minutes
        // The server now reads t1 + 10 minutes, but this pull reports failure, so the cursor stays
        // at t1 and the next pull again asks from t1 minus the overlap.
        tracker.pullDelta("b1", "orders", tracker.serverNow()) { asked += it; false }
        tracker.pullDelta("b1", "orders", tracker.serverNow()) { asked += it; true }

        assertNull(asked[0])
        assertEquals(t1 - SyncPullPlanner.CURSOR_OVERLAP, asked[1])
        assertEquals(t1 - SyncPullPlanner.CURSOR_OVERLAP, asked[2])
    }

    @Test
    fun `an unchanged table is skipped but its cursor advances, and a repair key clears every cursor only once`() = runBlocking {
        val cursors = Cursors()
        val t1 = Clock.System.now()
        val server = Server(t1)
        val tracker = SyncCursorTracker(cursors, server)
        var pulls = 0

        tracker.pullIfChanged("b1", "suppliers", listOf("suppliers"), t1) { pulls++; true }
        server.changed = false
        val t2 = t1 + 5.minutes
        // With changed set to false the callback does not run, yet the call still returns true and
        // the cursor moves from t1 to t2.
        assertTrue(tracker.pullIfChanged("b1", "suppliers", listOf("suppliers"), t2) { pulls++; true })
        assertEquals(1, pulls)
        assertEquals(t2, cursors.rows["b1" to "suppliers"]?.serverUpdatedAt)

        tracker.forceFullPullOnce("b1", "repair:x")
        assertNull(cursors.rows["b1" to "suppliers"])
        tracker.pullIfChanged("b1", "suppliers", listOf("suppliers"), t2) { pulls++; true }
        // Using the same repair key a second time leaves alone the cursor that the pull at t2
        // saved.
        tracker.forceFullPullOnce("b1", "repair:x")
        assertEquals(t2, cursors.rows["b1" to "suppliers"]?.serverUpdatedAt)
    }
}
