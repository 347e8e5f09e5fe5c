/*
 * Defines storage for notification history: a live stream of every entry, plus insert and
 * read-marking operations.
 */
package com.garmenix.project.sources.local.notifications

import kotlinx.coroutines.flow.Flow

interface NotificationHistoryLocalDataSource {
    fun observeAll(): Flow<List<NotificationHistoryCache>>
    suspend fun insert(item: NotificationHistoryCache)
    suspend fun markRead(id: String)
    suspend fun markAllRead()
}
