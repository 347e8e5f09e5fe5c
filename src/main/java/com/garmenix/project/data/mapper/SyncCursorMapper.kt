/*
 * Turns a stored sync cursor row into its domain form. A null or unparsable server timestamp
 * becomes null instead of throwing.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.SyncCursorEntity
import com.garmenix.project.domain.models.SyncCursorDomain
import kotlin.time.Instant

fun SyncCursorEntity.toDomain(): SyncCursorDomain = SyncCursorDomain(
    businessId = businessId,
    tableName = tableName,
    serverUpdatedAt = serverUpdatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    lastFullSyncAtMs = lastFullSyncAt
)
