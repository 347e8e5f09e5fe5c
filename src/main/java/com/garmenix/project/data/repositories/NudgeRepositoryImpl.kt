/*
 * Pulls a user's pending nudge deliveries from the network, records each one locally as an unread
 * NUDGE entry in notification history, then tells the network they were delivered. It also
 * forwards "opened" acknowledgements. Network results are mapped from NetworkResult into
 * DataResult, and the error message is carried through unchanged.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.domain.repositories.NudgeRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.nudge.NudgeNetworkDataSource

class NudgeRepositoryImpl(
    private val nudgeNetworkDataSource: NudgeNetworkDataSource,
    private val notificationHistoryRepository: NotificationHistoryRepository,
) : NudgeRepository {
    override suspend fun syncPendingNudges(userId: String): DataResult<Int> {
        // A fetch error returns at once, before any history row is written or anything is marked
        // delivered.
        val pending = when (val result = nudgeNetworkDataSource.fetchPendingDeliveries(userId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }

        // Each delivery keeps its network id as the history id, and createdAt is converted to
        // epoch milliseconds.
        pending.forEach { delivery ->
            notificationHistoryRepository.insert(
                NotificationHistoryDomain(
                    id = delivery.id,
                    type = NotificationType.NUDGE,
                    title = delivery.title,
                    message = delivery.body,
                    createdAt = delivery.createdAt.toEpochMilliseconds(),
                    isRead = false,
                    destination = NudgeDestination.fromRaw(delivery.destination),
                ),
            )
        }
        // Runs after all inserts and is skipped for an empty batch. For example, three pending
        // deliveries give three inserts, one markDelivered call with three ids, and Success(3).
        if (pending.isNotEmpty()) {
            nudgeNetworkDataSource.markDelivered(pending.map { it.id })
        }
        return DataResult.Success(pending.size)
    }

    override suspend fun markOpened(deliveryId: String): DataResult<Boolean> {
        // Success is reported as true, and the network payload is not used.
        return when (val result = nudgeNetworkDataSource.markOpened(deliveryId)) {
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}
