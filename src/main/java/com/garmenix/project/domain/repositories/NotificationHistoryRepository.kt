/*
 * Stores notification history items and exposes them reactively as a full-list flow and an
 * unread-count flow, alongside insert and mark-read writes.
 */
package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import kotlinx.coroutines.flow.Flow

interface NotificationHistoryRepository {
    fun observeAll(): Flow<List<NotificationHistoryDomain>>
    fun observeUnreadCount(): Flow<Int>
    suspend fun insert(item: NotificationHistoryDomain)
    suspend fun markRead(id: String)
    suspend fun markAllRead()
}
