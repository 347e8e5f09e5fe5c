/*
 * Converts subscription data from the remote service and from the local database into the
 * in-memory entitlement cache and the domain package type. Both entitlement paths produce the same
 * EntitlementCache shape, so a fresh remote result and a stored row can be handled alike.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.EntitlementCacheEntity
import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.sources.local.subscription.EntitlementCache
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO
import com.garmenix.project.sources.remote.subscription.models.PackageDTO

fun EntitlementDTO.toCache(): EntitlementCache = EntitlementCache(
    entitlementId = entitlementId,
    isActive = isActive,
    willRenew = willRenew,
    expirationDateMillis = expirationDateMillis,
    periodType = periodType
)

fun PackageDTO.toDomain(): SubscriptionPackage = SubscriptionPackage(
    identifier = identifier,
    priceString = priceString,
    amountMicros = amountMicros,
    periodType = periodType
)

/**
 * The stored row keeps flags as Long. Any nonzero value reads as true, so 2 or -1 also count as
 * active or renewing.
 */
fun EntitlementCacheEntity.toCache(): EntitlementCache = EntitlementCache(
    entitlementId = entitlementId,
    isActive = isActive != 0L,
    willRenew = willRenew != 0L,
    expirationDateMillis = expirationDateMillis,
    periodType = periodType
)
