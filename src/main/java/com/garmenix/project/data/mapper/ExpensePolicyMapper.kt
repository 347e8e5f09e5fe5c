/*
 * Maps a business's expense approval limit between its domain, local entity and remote DTO forms.
 * The local form keeps updatedAt as a string and adds a sync flag.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.ExpensePolicyEntity
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.sources.remote.supabase.models.ExpensePolicyDto
import kotlin.time.Instant

/**
 * isSynced has no default here and becomes 1L or 0L. The trailing null fills the last constructor
 * slot by position.
 */
fun ExpensePolicyDomain.toLocal(isSynced: Boolean): ExpensePolicyEntity = ExpensePolicyEntity(
    businessId    = businessId,
    approvalLimit = approvalLimit,
    updatedBy     = updatedBy,
    updatedAt     = updatedAt?.toString(),
    is_synced      = if (isSynced) 1L else 0L,
    null
)

fun ExpensePolicyEntity.toDomain(): ExpensePolicyDomain = ExpensePolicyDomain(
    businessId    = businessId,
    approvalLimit = approvalLimit,
    updatedBy     = updatedBy,
    updatedAt     = updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() }
)

/**
 * The DTO and domain field values are assigned directly in both directions, without parsing.
 */
fun ExpensePolicyDomain.toDto(): ExpensePolicyDto = ExpensePolicyDto(
    businessId    = businessId,
    approvalLimit = approvalLimit,
    updatedBy     = updatedBy,
    updatedAt     = updatedAt
)

fun ExpensePolicyDto.toDomain(): ExpensePolicyDomain = ExpensePolicyDomain(
    businessId    = businessId,
    approvalLimit = approvalLimit,
    updatedBy     = updatedBy,
    updatedAt     = updatedAt
)
