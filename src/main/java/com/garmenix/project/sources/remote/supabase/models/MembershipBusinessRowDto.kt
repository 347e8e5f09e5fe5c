package com.garmenix.project.sources.remote.supabase.models

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaAccountType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus

/**
 * Each enum string goes through valueOf, which matches constant names exactly and
 * case-sensitively. A value the domain enum lacks, such as a new status added server-side, throws
 * IllegalArgumentException and fails the whole mapping rather than dropping that one field.
 */
fun MembershipBusinessRowDto.toBusinessDomain(): BusinessDomain = BusinessDomain(
    businessId = businessId,
    businessName = businessName,
    ownerId = ownerId,
    roleId = roleId,
    roleName = roleName,
    isOwner = isOwner,
    inventoryId = inventoryId,
    businessType = BusinessType.valueOf(businessType),
    businessStatus = BusinessStatus.valueOf(businessStatus),
    contactEmail = contactEmail,
    contactEmailVerified = contactEmailVerified,
    contactEmailVerifiedAt = contactEmailVerifiedAt,
    contactPhone = contactPhone,
    contactFirstName = contactFirstName,
    contactLastName = contactLastName,
    addressStreet = addressStreet,
    addressCity = addressCity,
    addressCountry = addressCountry,
    mpesaEnabled = mpesaEnabled,
    mpesaProfileId = mpesaProfileId,
    mpesaOrganizationName = mpesaOrganizationName,
    mpesaUsername = mpesaUsername,
    mpesaShortCode = mpesaShortCode,
    mpesaAccountType = MpesaAccountType.valueOf(mpesaAccountType),
    mpesaConfigStatus = MpesaConfigStatus.valueOf(mpesaConfigStatus),
    businessCreatedAt = businessCreatedAt,
    businessUpdatedAt = businessUpdatedAt,
)
