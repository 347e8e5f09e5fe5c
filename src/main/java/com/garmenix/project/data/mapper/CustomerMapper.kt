/*
 * Converts customer records between a local database row, a domain model and a remote transfer
 * object, with the domain model at the centre: each function either builds it or starts from it.
 * Toward the database, booleans become 1 or 0, instants become strings and loyalty points widen to
 * Long. Reading a row reverses each step. Toward the remote object, blank optional text becomes
 * null, and reading one back turns null text into empty strings. Enums travel as their wire values
 * and are rebuilt with fromWire.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.CustomerEntity
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerType
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.sources.remote.supabase.models.CustomerDto
import kotlin.time.Instant

///
/// Data Mapper for CustomerDomain, Entity and DTO
///
/// Entity [Local DB Representation] <> CustomerDomain [Domain Representation] <> CustomerDto [Remote Representation]
///
fun CustomerDomain.toLocal(isSynced: Boolean): CustomerEntity {
    // The sync flag comes from the caller rather than the domain object, so the same customer can
    // be stored as pending or as synced. Blank company and contact names are stored as null, while
    // email and phone are stored exactly as given, even when blank.
    return CustomerEntity(
        customerId = this.customerId,
        businessId = this.businessId,
        fullName = this.fullName,
        email = this.email,
        phone = this.phone,
        loyaltyPoints = this.loyaltyPoints.toLong(),
        createdAt = this.createdAt?.toString(),
        updatedAt = this.updatedAt?.toString(),
        isRegular = if (this.isRegular) 1 else 0,
        regularSource = this.regularSource?.wire,
        createdBy = this.createdBy,
        is_active = if (this.isActive) 1 else 0,
        is_synced = if (isSynced) 1 else 0,
        null,
        customerType = this.customerType.wire,
        companyName = this.companyName.takeUnless { it.isBlank() },
        contactFirstName = this.contactFirstName.takeUnless { it.isBlank() },
        contactLastName = this.contactLastName.takeUnless { it.isBlank() }
    )
}

///
/// Entity [Local DB Representation] <> CustomerDomain [Domain Representation] <> CustomerDto [Remote Representation]
///
fun CustomerEntity.toDomain(): CustomerDomain {
    // Any nonzero integer reads as true, so an is_active of 2 becomes true. A timestamp string
    // that Instant.parse rejects becomes null instead of throwing, so one malformed row does not
    // fail the whole mapping. Null names come back as empty strings, and toLocal turns those back
    // into null.
    return CustomerDomain(
        customerId = this.customerId,
        businessId = this.businessId,
        fullName = this.fullName,
        email = this.email,
        phone = this.phone,
        loyaltyPoints = this.loyaltyPoints.toInt(),
        isRegular = this.isRegular != 0L,
        regularSource = RegularSource.fromWire(this.regularSource),
        createdBy = this.createdBy,
        createdAt = this.createdAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
        updatedAt = this.updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
        isActive = this.is_active != 0L,
        isSynced = this.is_synced != 0L,
        customerType = CustomerType.fromWire(this.customerType),
        companyName = this.companyName ?: "",
        contactFirstName = this.contactFirstName ?: "",
        contactLastName = this.contactLastName ?: "",
    )
}

///
/// Entity [Local DB Representation] <> CustomerDomain [Domain Representation] <> CustomerDto [Remote Representation]
///
fun CustomerDomain.toDto(): CustomerDto {
    // Unlike toLocal, this sends blank email and phone as null, as well as blank names. Timestamps
    // stay as Instant values, and isSynced is not part of the remote object.
    return CustomerDto(
        customerId = this.customerId,
        businessId = this.businessId,
        fullName = this.fullName,
        email = this.email.takeUnless { it.isBlank() },
        phone = this.phone.takeUnless { it.isBlank() },
        loyaltyPoints = this.loyaltyPoints,
        isRegular = this.isRegular,
        regularSource = this.regularSource?.wire,
        createdBy = this.createdBy,
        isActive = this.isActive,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt,
        customerType = this.customerType.wire,
        companyName = this.companyName.takeUnless { it.isBlank() },
        contactFirstName = this.contactFirstName.takeUnless { it.isBlank() },
        contactLastName = this.contactLastName.takeUnless { it.isBlank() },
    )
}

///
/// Entity [Local DB Representation] <> CustomerDomain [Domain Representation] <> CustomerDto [Remote Representation]
///
fun CustomerDto.toDomain(): CustomerDomain {
    // A missing email, phone or name becomes an empty string, and missing loyalty points become 0,
    // filling the domain model's non-null fields. isSynced is always set to true for a record
    // mapped from the remote object.
    return CustomerDomain(
        customerId = this.customerId,
        businessId = this.businessId,
        fullName = this.fullName,
        email = this.email ?: "",
        phone = this.phone ?: "",
        loyaltyPoints = this.loyaltyPoints ?: 0,
        isRegular = this.isRegular,
        regularSource = RegularSource.fromWire(this.regularSource),
        createdBy = this.createdBy,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt,
        isActive = this.isActive,
        isSynced = true,
        customerType = CustomerType.fromWire(this.customerType),
        companyName = this.companyName ?: "",
        contactFirstName = this.contactFirstName ?: "",
        contactLastName = this.contactLastName ?: "",
    )
}
