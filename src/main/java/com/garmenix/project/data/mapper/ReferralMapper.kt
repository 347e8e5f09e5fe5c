/*
 * Maps referral DTOs to domain models by comparing exact, case-sensitive strings. A referral
 * status other than "PAID", including "paid" or null, becomes SIGNED_UP.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.ReferralDomain
import com.garmenix.project.domain.models.ReferralRewardDomain
import com.garmenix.project.domain.models.ReferralRewardKind
import com.garmenix.project.domain.models.ReferralStatus
import com.garmenix.project.sources.remote.supabase.models.ReferralDto
import com.garmenix.project.sources.remote.supabase.models.ReferralRewardDto

/**
 * DTO -> domain mappers for the referral programme.
 */
fun ReferralDto.toDomain(): ReferralDomain = ReferralDomain(
    id = referralId,
    referredName = referredName,
    status = if (status == "PAID") ReferralStatus.PAID else ReferralStatus.SIGNED_UP,
    createdAt = createdAt,
    paidAt = paidAt,
    trialEndsAt = trialEndsAt,
    rewardDays = rewardDays,
)

/**
 * A kind other than exactly "MILESTONE" becomes REFERRAL. isApplied is true only when status
 * equals "APPLIED".
 */
fun ReferralRewardDto.toDomain(): ReferralRewardDomain = ReferralRewardDomain(
    id = id,
    kind = if (kind == "MILESTONE") ReferralRewardKind.MILESTONE else ReferralRewardKind.REFERRAL,
    days = days,
    isApplied = status == "APPLIED",
    earnedAt = earnedAt,
    appliedUntil = appliedUntil,
)
