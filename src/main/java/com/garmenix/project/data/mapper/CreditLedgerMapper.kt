/*
 * Converts credit ledger entries between the local database row, the domain model and the remote
 * DTO, with the domain model as the hub in both directions. Kind and refund method are stored as
 * enum names in strings and parsed back by the private helpers, which fall back rather than fail.
 * Timestamps are stored as ISO strings written by Instant.toString and read by Instant.parse. Sync
 * state lives only in the local row, as 1L or 0L, and entries read from the remote side are marked
 * synced.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.CreditLedgerEntity
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.sources.remote.supabase.models.CreditLedgerDto
import kotlin.time.Instant

// Unknown kind names fall back to SPEND.
private fun String.toCreditLedgerKind(): CreditLedgerKind =
    CreditLedgerKind.entries.firstOrNull { it.name == this } ?: CreditLedgerKind.SPEND

// Only tender methods are valid refund methods; anything else maps to null.
private fun String?.toRefundMethod(): PaymentMethod? =
    this?.let { PaymentMethod.tenders.firstOrNull { m -> m.name == it } }

/**
 * Instant.parse throws on a malformed createdAt, so one bad row fails the mapping. Only is_synced
 * equal to 1L counts as synced, so 0L or any other number gives false.
 */
fun CreditLedgerEntity.toDomain(): CreditLedgerEntryDomain =
    CreditLedgerEntryDomain(
        id = id,
        businessId = businessId,
        kind = kind.toCreditLedgerKind(),
        amount = amount,
        createdBy = createdBy,
        createdAt = Instant.parse(createdAt),
        customerId = customerId,
        voucherCode = voucherCode,
        returnId = returnId,
        orderId = orderId,
        customerPhone = customerPhone,
        customerName = customerName,
        refundMethod = refundMethod.toRefundMethod(),
        isSynced = is_synced == 1L
    )

/**
 * The sync flag comes from the caller, not from the entry's own isSynced. sync_error is always
 * written as null, so saving a row clears any earlier error. A null refund method stays null.
 */
fun CreditLedgerEntryDomain.toLocal(isSynced: Boolean): CreditLedgerEntity =
    CreditLedgerEntity(
        id = id,
        businessId = businessId,
        customerId = customerId,
        voucherCode = voucherCode,
        kind = kind.name,
        amount = amount,
        returnId = returnId,
        orderId = orderId,
        createdBy = createdBy,
        createdAt = createdAt.toString(),
        is_synced = if (isSynced) 1L else 0L,
        sync_error = null,
        customerPhone = customerPhone,
        customerName = customerName,
        refundMethod = refundMethod?.name
    )

/**
 * isSynced is not passed on to the DTO.
 */
fun CreditLedgerEntryDomain.toDto(): CreditLedgerDto =
    CreditLedgerDto(
        id = id,
        businessId = businessId,
        kind = kind.name,
        amount = amount,
        createdBy = createdBy,
        createdAt = createdAt.toString(),
        customerId = customerId,
        voucherCode = voucherCode,
        returnId = returnId,
        orderId = orderId,
        customerPhone = customerPhone,
        customerName = customerName,
        refundMethod = refundMethod?.name
    )

/**
 * Entries from the remote side are always marked synced. An unknown kind name such as a new server
 * value becomes SPEND, so writing it back would change the stored kind.
 */
fun CreditLedgerDto.toDomain(): CreditLedgerEntryDomain =
    CreditLedgerEntryDomain(
        id = id,
        businessId = businessId,
        kind = kind.toCreditLedgerKind(),
        amount = amount,
        createdBy = createdBy,
        createdAt = Instant.parse(createdAt),
        customerId = customerId,
        voucherCode = voucherCode,
        returnId = returnId,
        orderId = orderId,
        customerPhone = customerPhone,
        customerName = customerName,
        refundMethod = refundMethod.toRefundMethod(),
        isSynced = true
    )
