/*
 * Converts history-window data between a remote DTO, the domain model and the local database
 * entity, passing cash, mpesa and carried through unchanged. The DTO-to-domain step attaches the
 * business ID supplied by the caller. The two timestamps are stored locally as strings and parsed
 * back into Instants on the way out.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.HistoryWindowEntity
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.sources.remote.supabase.models.HistoryWindowDto
import kotlin.time.Instant

fun HistoryWindowDto.toDomain(businessId: String): HistoryWindowDomain =
    HistoryWindowDomain(
        businessId = businessId,
        cutoff = cutoff,
        cash = cash,
        mpesa = mpesa,
        carried = carried,
        trackingSince = trackingSince,
    )

/**
 * Timestamps are written with Instant.toString, which Instant.parse accepts, so a stored value
 * survives the round trip.
 */
fun HistoryWindowDomain.toLocal(): HistoryWindowEntity =
    HistoryWindowEntity(
        businessId = businessId,
        cutoff = cutoff?.toString(),
        cash = cash,
        mpesa = mpesa,
        carried = carried,
        trackingSince = trackingSince?.toString(),
    )

/**
 * A stored timestamp that fails to parse becomes null instead of throwing, so a malformed row
 * reads as having no timestamp.
 */
fun HistoryWindowEntity.toDomain(): HistoryWindowDomain =
    HistoryWindowDomain(
        businessId = businessId,
        cutoff = cutoff?.let { runCatching { Instant.parse(it) }.getOrNull() },
        cash = cash,
        mpesa = mpesa,
        carried = carried,
        trackingSince = trackingSince?.let { runCatching { Instant.parse(it) }.getOrNull() },
    )
