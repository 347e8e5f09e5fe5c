/*
 * Converts feature-visit records from the local database entity to the domain model, and from the
 * domain model to the remote DTO, with the caller supplying the device id at upload.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.FeatureVisitEntity
import com.garmenix.project.domain.models.FeatureVisitDomain
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureVisitDto

/**
 * The device id comes from the caller, not from the domain object.
 */
fun FeatureVisitDomain.toDto(deviceId: String): FeatureVisitDto = FeatureVisitDto(
    userId = userId,
    deviceId = deviceId,
    usageDate = usageDate,
    screenKey = screenKey,
    platform = platform,
    visitCount = visitCount,
    lastVisitAt = lastVisitAt,
)

fun FeatureVisitEntity.toDomain(): FeatureVisitDomain = FeatureVisitDomain(
    businessId = businessId,
    userId = userId,
    usageDate = usageDate,
    screenKey = screenKey,
    platform = platform,
    visitCount = visitCount,
    lastVisitAt = lastVisitAt,
)
