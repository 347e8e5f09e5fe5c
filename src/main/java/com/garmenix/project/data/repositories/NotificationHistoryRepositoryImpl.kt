package com.garmenix.project.data.repositories

import com.garmenix.project.data.mapper.toCache
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.sources.local.notifications.NotificationHistoryLocalDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Default [NotificationHistoryRepository] over the local notification history store.
 */
class NotificationHistoryRepositoryImpl(
    private val localDataSource: NotificationHistoryLocalDataSource,
) : NotificationHistoryRepository {

    override fun observeAll(): Flow<List<NotificationHistoryDomain>> =
        localDataSource.observeAll().map { rows -> rows.map { it.toDomain() } }

    // Counted from the stored read flags of the whole history.
    override fun observeUnreadCount(): Flow<Int> =
        localDataSource.observeAll().map { rows -> rows.count { !it.isRead } }

    override suspend fun insert(item: NotificationHistoryDomain) {
        localDataSource.insert(item.toCache())
    }

    override suspend fun markRead(id: String) {
        localDataSource.markRead(id)
    }

    override suspend fun markAllRead() {
        localDataSource.markAllRead()
    }
}
