/*
 * Converts notification history between cached records and domain models. The type is stored as
 * its enum name and the destination as a nullable name string. Reading back tolerates unknown type
 * names and hands destination parsing to NudgeDestination.fromRaw.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.sources.local.notifications.NotificationHistoryCache

fun NotificationHistoryCache.toDomain(): NotificationHistoryDomain {
    // A type name missing from NotificationType makes valueOf throw, and the entry then falls back
    // to ORDER_COMPLETED instead of failing the whole read.
    val parsedType = runCatching { NotificationType.valueOf(type) }
        .getOrDefault(NotificationType.ORDER_COMPLETED)
    return NotificationHistoryDomain(
        id = id,
        type = parsedType,
        title = title,
        message = message,
        createdAt = createdAt,
        isRead = isRead,
        destination = NudgeDestination.fromRaw(destination)
    )
}

/**
 * A null destination is cached as null.
 */
fun NotificationHistoryDomain.toCache(): NotificationHistoryCache =
    NotificationHistoryCache(
        id = id,
        type = type.name,
        title = title,
        message = message,
        createdAt = createdAt,
        isRead = isRead,
        destination = destination?.name
    )
