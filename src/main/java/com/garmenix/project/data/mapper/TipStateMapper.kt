/*
 * Converts per-user tip state in both directions. The domain keeps seen screens as a deduplicated
 * set, and the remote record keeps them as a sorted list.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.supabase.TipStateDomain
import com.garmenix.project.sources.remote.supabase.models.UserTipStateDto

fun UserTipStateDto.toDomain() = TipStateDomain(
    tipsEnabled = tipsEnabled,
    seenScreens = seenScreens.toSet()
)

fun TipStateDomain.toDto(userId: String) = UserTipStateDto(
    userId = userId,
    tipsEnabled = tipsEnabled,
    seenScreens = seenScreens.sorted()
)
