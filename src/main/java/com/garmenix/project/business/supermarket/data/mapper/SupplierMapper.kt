/*
 * Maps suppliers among the network DTO, the domain model and the local database entity, with the
 * domain type in the middle. DTO conversions copy every field by name. Entity conversions
 * translate storage types: flags are stored as Long 1 or 0, payment terms as a Long and rating as
 * a nullable Double.
 */
package com.garmenix.project.business.supermarket.data.mapper

import com.garmenix.project.business.supermarket.data.dto.SupplierDto
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.database.SupplierEntity

fun SupplierDto.toDomain(): SupplierDomain {
    return SupplierDomain(
        id = id,
        businessId = business_id,
        name = name,
        contactPerson = contact_person,
        email = email,
        phone = phone,
        address = address,
        taxId = tax_id,
        paymentTerms = payment_terms,
        rating = rating,
        isActive = is_active,
        notes = notes,
        createdAt = created_at,
        updatedAt = updated_at
    )
}

fun SupplierDomain.toDto(): SupplierDto {
    return SupplierDto(
        id = id,
        business_id = businessId,
        name = name,
        contact_person = contactPerson,
        email = email,
        phone = phone,
        address = address,
        tax_id = taxId,
        payment_terms = paymentTerms,
        rating = rating,
        is_active = isActive,
        notes = notes,
        created_at = createdAt,
        updated_at = updatedAt
    )
}

/**
 * isActive is true only for exactly 1L, so any other stored number reads as inactive. paymentTerms
 * is narrowed with toInt() and rating with toFloat(), which can drop precision; a null rating
 * stays null.
 */
fun SupplierEntity.toDomain(): SupplierDomain {
    return SupplierDomain(
        id = id,
        businessId = businessId,
        name = name,
        contactPerson = contactPerson,
        email = email,
        phone = phone,
        address = address,
        taxId = taxId,
        paymentTerms = paymentTerms.toInt(),
        rating = rating?.toFloat(),
        isActive = isActive == 1L,
        notes = notes,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}

/**
 * isSynced defaults to true, so pass false to mark the row as not yet synced. Sync metadata is
 * always reset: no sync error, not deleted.
 */
fun SupplierDomain.toLocal(isSynced: Boolean = true): SupplierEntity {
    // This is the inverse of the entity reader above: isActive becomes 1L or 0L, paymentTerms
    // widens to Long and rating widens to Double. As a result, a supplier written here reads back
    // with the same field values.
    return SupplierEntity(
        id = id,
        businessId = businessId,
        name = name,
        contactPerson = contactPerson,
        email = email,
        phone = phone,
        address = address,
        taxId = taxId,
        paymentTerms = paymentTerms.toLong(),
        rating = rating?.toDouble(),
        isActive = if (isActive) 1L else 0L,
        notes = notes,
        createdAt = createdAt,
        updatedAt = updatedAt,
        is_synced = if (isSynced) 1L else 0L,
        sync_error = null,
        is_deleted = 0L,
        deleted_at = null
    )
}
