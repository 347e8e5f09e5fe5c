/*
 * Builds the domain form of an owner step-down request from its remote DTO.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.supabase.OwnerStepDownRequestDomain
import com.garmenix.project.sources.remote.supabase.models.OwnerStepDownRequestDto

/**
 * Passes the five DTO fields straight through, with no conversion.
 */
fun OwnerStepDownRequestDto.toDomain(): OwnerStepDownRequestDomain =
    OwnerStepDownRequestDomain(
        requestId = requestId,
        businessId = businessId,
        requesterUserId = requesterUserId,
        targetUserId = targetUserId,
        createdAt = createdAt,
    )
