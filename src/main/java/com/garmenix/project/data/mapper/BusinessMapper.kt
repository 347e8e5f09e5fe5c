/*
 * Converts a business between three shapes: the domain model, the remote DTO and the local
 * database entity. Between domain and DTO, the enum fields pass through the exhaustive
 * when-mappers at the end of the file, and all other fields are copied as they are. Going to the
 * entity, enums become their name strings, booleans become 1L or 0L and instants become text;
 * going back from the entity, valueOf and Instant.parse reverse this. Both routes into the domain
 * fill three positional constructor arguments with null, null and false, so the DTO and the entity
 * never supply those values.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.BusinessEntity
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaAccountType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.sources.remote.supabase.models.BusinessDto
import com.garmenix.project.sources.remote.supabase.models.BusinessStatusDto
import com.garmenix.project.sources.remote.supabase.models.BusinessTypeDto
import com.garmenix.project.sources.remote.supabase.models.MpesaAccountTypeDto
import com.garmenix.project.sources.remote.supabase.models.MpesaConfigStatusDto
import kotlin.time.Instant

/**
 * Field-for-field copy. Only the four enum fields are converted, each by the matching toDto below.
 * Every other value, timestamps included, is handed over unchanged.
 */
fun BusinessDomain.toDto() = BusinessDto(
    businessId = businessId,
    name = name,
    ownerId = ownerId,
    inventoryId = inventoryId,
    businessType = businessType.toDto(),
    businessStatus = businessStatus.toDto(),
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
    mpesaAccountType = mpesaAccountType.toDto(),
    mpesaConfigStatus = mpesaConfigStatus.toDto(),
    createdAt = createdAt,
    updatedAt = updatedAt,
    trialStartedAt = this.trialStartedAt,
    trialDays = this.trialDays,
    referralCode = this.referralCode,
)

/**
 * The three unnamed arguments after ownerId sit at positions four to six of the BusinessDomain
 * constructor, so those parameters always receive null, null and false whatever the DTO holds.
 * Reordering that constructor changes which fields get these values.
 */
fun BusinessDto.toDomain() = BusinessDomain(
    businessId = businessId,
    name = name,
    ownerId = ownerId,
    null,
    null,
    false,
    inventoryId = inventoryId,
    businessType = businessType.toBusinessDomain(),
    businessStatus = businessStatus.toBusinessDomain(),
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
    mpesaAccountType = mpesaAccountType.toDomain(),
    mpesaConfigStatus = mpesaConfigStatus.toDomain(),
    createdAt = createdAt,
    updatedAt = updatedAt,
    trialStartedAt = trialStartedAt,
    trialDays = trialDays,
    referralCode = referralCode
)

/**
 * Enums are stored by name and booleans as 1L or 0L; for example, mpesaEnabled true becomes 1L.
 * Nullable instants become their toString text or stay null, and trialDays widens to Long.
 * approvalStatus is fixed to "PENDING" and trialIsSynced to 1L whatever the domain holds, so every
 * entity built here carries those two values.
 */
fun BusinessDomain.toLocal() = BusinessEntity(
    businessId = businessId,
    name = name,
    ownerId = ownerId,
    inventoryId = inventoryId,
    approvalStatus = "PENDING",
    businessType = businessType.name,
    businessStatus = businessStatus.name,
    contactEmail = contactEmail,
    contactEmailVerified = if (contactEmailVerified) 1L else 0L,
    contactEmailVerifiedAt = contactEmailVerifiedAt?.toString(),
    contactPhone = contactPhone,
    contactFirstName = contactFirstName,
    contactLastName = contactLastName,
    addressStreet = addressStreet,
    addressCity = addressCity,
    addressCountry = addressCountry,
    mpesaEnabled = if (mpesaEnabled) 1L else 0L,
    mpesaProfileId = mpesaProfileId,
    mpesaOrganizationName = mpesaOrganizationName,
    mpesaUsername = mpesaUsername,
    mpesaShortCode = mpesaShortCode,
    mpesaAccountType = mpesaAccountType.name,
    mpesaConfigStatus = mpesaConfigStatus.name,
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
    trialStartedAt = trialStartedAt?.toString(),
    trialIsSynced = 1L,
    trialDays = trialDays?.toLong(),
    referralCode = referralCode
)

fun BusinessEntity.toBusinessDomain(): BusinessDomain {
    return BusinessDomain(
        businessId = businessId,
        name = name,
        ownerId = ownerId,
        null,
        null,
        false,
        inventoryId = inventoryId,
        businessType = BusinessType.valueOf(businessType),
        businessStatus = BusinessStatus.valueOf(businessStatus),
        contactEmail = contactEmail,
        contactEmailVerified = contactEmailVerified == 1L,
        contactEmailVerifiedAt = contactEmailVerifiedAt?.let { Instant.parse(it) },
        contactPhone = contactPhone,
        contactFirstName = contactFirstName,
        contactLastName = contactLastName,
        addressStreet = addressStreet,
        addressCity = addressCity,
        addressCountry = addressCountry,
        mpesaEnabled = mpesaEnabled == 1L,
        mpesaProfileId = mpesaProfileId,
        mpesaOrganizationName = mpesaOrganizationName,
        mpesaUsername = mpesaUsername,
        mpesaShortCode = mpesaShortCode,
        mpesaAccountType = MpesaAccountType.valueOf(mpesaAccountType),
        mpesaConfigStatus = MpesaConfigStatus.valueOf(mpesaConfigStatus),
        createdAt = createdAt?.let { Instant.parse(it) },
        updatedAt = updatedAt?.let { Instant.parse(it) },
        trialStartedAt = trialStartedAt?.let { Instant.parse(it) },
        trialDays = trialDays?.toInt(),
        referralCode = referralCode
    )
}

/**
 * Maps each constant to the same-named DTO constant. The when has no else branch, so adding a
 * BusinessType constant stops this from compiling until it gets a branch.
 */
fun BusinessType.toDto(): BusinessTypeDto {
    return when (this) {
        BusinessType.SalesStore -> BusinessTypeDto.SalesStore
        BusinessType.RestaurantStore -> BusinessTypeDto.RestaurantStore
        BusinessType.ManufacturingStore -> BusinessTypeDto.ManufacturingStore
        BusinessType.Supermarket -> BusinessTypeDto.Supermarket
        BusinessType.Pharmacy -> BusinessTypeDto.Pharmacy
        BusinessType.Warehouse -> BusinessTypeDto.Warehouse
    }
}


/**
 * Inverse of BusinessType.toDto. The two must stay mirror images so that a domain-to-DTO-to-domain
 * round trip returns the same constant.
 */
fun BusinessTypeDto.toBusinessDomain(): BusinessType {
    return when (this) {
        BusinessTypeDto.SalesStore -> BusinessType.SalesStore
        BusinessTypeDto.RestaurantStore -> BusinessType.RestaurantStore
        BusinessTypeDto.ManufacturingStore -> BusinessType.ManufacturingStore
        BusinessTypeDto.Supermarket -> BusinessType.Supermarket
        BusinessTypeDto.Pharmacy -> BusinessType.Pharmacy
        BusinessTypeDto.Warehouse -> BusinessType.Warehouse
    }
}

fun BusinessStatusDto.toBusinessDomain(): BusinessStatus = when (this) {
    BusinessStatusDto.Active -> BusinessStatus.Active
    BusinessStatusDto.InActive -> BusinessStatus.InActive
}

fun BusinessStatus.toDto(): BusinessStatusDto = when (this) {
    BusinessStatus.Active -> BusinessStatusDto.Active
    BusinessStatus.InActive -> BusinessStatusDto.InActive
}

// MpesaAccountType mapping
fun MpesaAccountType.toDto(): MpesaAccountTypeDto = when (this) {
    // NONE is an ordinary constant mapped like the others, so mpesaAccountType is a non-null value
    // on both sides.
    MpesaAccountType.NONE -> MpesaAccountTypeDto.NONE
    MpesaAccountType.PAYBILL -> MpesaAccountTypeDto.PAYBILL
    MpesaAccountType.TILL -> MpesaAccountTypeDto.TILL
}

fun MpesaAccountTypeDto.toDomain(): MpesaAccountType = when (this) {
    MpesaAccountTypeDto.NONE -> MpesaAccountType.NONE
    MpesaAccountTypeDto.PAYBILL -> MpesaAccountType.PAYBILL
    MpesaAccountTypeDto.TILL -> MpesaAccountType.TILL
}

// MpesaConfigStatus mapping
fun MpesaConfigStatus.toDto(): MpesaConfigStatusDto = when (this) {
    // Five statuses map by identical names. The entity path does not use these mappers and instead
    // depends on the stored name strings still matching MpesaConfigStatus constants when valueOf
    // reads them.
    MpesaConfigStatus.NOT_CONFIGURED -> MpesaConfigStatusDto.NOT_CONFIGURED
    MpesaConfigStatus.PENDING_VERIFICATION -> MpesaConfigStatusDto.PENDING_VERIFICATION
    MpesaConfigStatus.ACTIVE -> MpesaConfigStatusDto.ACTIVE
    MpesaConfigStatus.SUSPENDED -> MpesaConfigStatusDto.SUSPENDED
    MpesaConfigStatus.ERROR -> MpesaConfigStatusDto.ERROR
}

fun MpesaConfigStatusDto.toDomain(): MpesaConfigStatus = when (this) {
    MpesaConfigStatusDto.NOT_CONFIGURED -> MpesaConfigStatus.NOT_CONFIGURED
    MpesaConfigStatusDto.PENDING_VERIFICATION -> MpesaConfigStatus.PENDING_VERIFICATION
    MpesaConfigStatusDto.ACTIVE -> MpesaConfigStatus.ACTIVE
    MpesaConfigStatusDto.SUSPENDED -> MpesaConfigStatus.SUSPENDED
    MpesaConfigStatusDto.ERROR -> MpesaConfigStatus.ERROR
}
