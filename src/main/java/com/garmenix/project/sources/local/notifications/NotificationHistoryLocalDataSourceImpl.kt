/*
 * Stores notification history through SQLDelight queries from a Database built with the driver
 * factory. observeAll turns the history query into a Flow that re-runs on Dispatchers.Default
 * whenever SQLDelight signals a change, then maps each row to NotificationHistoryCache. The three
 * write methods also switch to Dispatchers.Default before calling their queries.
 */
package com.garmenix.project.sources.local.notifications

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class NotificationHistoryLocalDataSourceImpl(driverFactory: DatabaseDriverFactory) :
    NotificationHistoryLocalDataSource {

    /**
     * Every method uses this one query object, so all reads and writes go through the same
     * Database instance.
     */
    private val db = Database(driverFactory).dbQuery

    override fun observeAll(): Flow<List<NotificationHistoryCache>> =
        db.getNotificationHistory().asFlow().mapToList(Dispatchers.Default)
            .map { rows -> rows.map {
                // Any nonzero is_read maps to true, so 1 reads as true and 0 as false.
                NotificationHistoryCache(
                    id = it.id,
                    type = it.type,
                    title = it.title,
                    message = it.message,
                    createdAt = it.created_at,
                    // the database stores the read flag as an integer
                    isRead = it.is_read != 0L,
                    destination = it.destination,
                )
            }}

    override suspend fun insert(item: NotificationHistoryCache) {
        withContext(Dispatchers.Default) {
            // The arguments are positional, so their order must match the parameters of the
            // insertNotification query.
            db.insertNotification(
                item.id,
                item.type,
                item.title,
                item.message,
                item.createdAt,
                item.destination
            )
        }
    }

    override suspend fun markRead(id: String) {
        withContext(Dispatchers.Default) { db.markNotificationRead(id) }
    }

    override suspend fun markAllRead() {
        withContext(Dispatchers.Default) { db.markAllNotificationsRead() }
    }
}
