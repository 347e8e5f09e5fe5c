package com.garmenix.project.data.mapper

import com.garmenix.project.database.PaymentEntity
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.TransactionDetails
import com.garmenix.project.sources.remote.supabase.models.PaymentDto
import com.garmenix.project.sources.remote.supabase.models.PaymentStatusDto
import kotlin.time.Instant

/**
 * Flattens transactionDetails into top-level DTO fields, and takes the method from methodCode so a
 * preserved raw code is sent rather than OTHER.
 */
fun PaymentDomain.toDto() = PaymentDto(
    paymentId = paymentId,
    orderId = orderId,
    businessId = businessId,
    totalAmount = totalAmount,
    paidAmount = paidAmount,
    change = change,
    remainingAmount = remainingAmount,
    method = methodCode(),
    status = status.toSupabaseStatus(),
    referenceNumber = transactionDetails.referenceNumber,
    accountNumber = transactionDetails.accountNumber,
    receiptNumber = transactionDetails.receiptNumber,
    notes = transactionDetails.notes,
    refundedAmount = refundedAmount,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * The isSynced argument becomes is_synced as 1 or 0. Each call also clears sync_error and sets
 * sync_abandoned to 0. Timestamps are stored with Instant.toString, and a null stays null.
 */
fun PaymentDomain.toLocal(isSynced: Boolean = true) = PaymentEntity(
    paymentId = paymentId,
    orderId = orderId,
    businessId = businessId,
    totalAmount = totalAmount.toLong(),
    paidAmount = paidAmount.toLong(),
    change = change.toLong(),
    remainingAmount = remainingAmount.toLong(),
    method = methodCode(),
    status = status.name,
    referenceNumber = transactionDetails.referenceNumber,
    accountNumber = transactionDetails.accountNumber,
    receiptNumber = transactionDetails.receiptNumber,
    notes = transactionDetails.notes,
    refundedAmount = refundedAmount.toLong(),
    idempotencyKey = idempotencyKey,
    is_synced = if (isSynced) 1L else 0L,
    sync_error = null,
    createdAt = createdAt?.toString(),
    updatedAt = updatedAt?.toString(),
    sync_abandoned = 0L
)

/**
 * The method string is read twice. For example, "CASH" gives method CASH and rawMethod null, while
 * an unrecognised code gives method OTHER and keeps the code in rawMethod.
 */
fun PaymentDto.toDomain() = PaymentDomain(
    paymentId = paymentId,
    orderId = orderId,
    businessId = businessId,
    totalAmount = totalAmount,
    paidAmount = paidAmount,
    change = change,
    remainingAmount = remainingAmount,
    method = method.toPaymentMethod(),
    rawMethod = method.unknownPaymentMethodCode(),
    status = status.toDomainStatus(),
    transactionDetails = TransactionDetails(
        referenceNumber = referenceNumber,
        accountNumber = accountNumber,
        receiptNumber = receiptNumber,
        notes = notes
    ),
    refundedAmount = refundedAmount,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * Because this when is exhaustive, adding a value to PaymentStatus will not compile until it is
 * mapped here.
 */
fun PaymentStatus.toSupabaseStatus(): PaymentStatusDto = when (this) {
    PaymentStatus.PENDING -> PaymentStatusDto.PENDING
    PaymentStatus.COMPLETED -> PaymentStatusDto.COMPLETED
    PaymentStatus.FAILED -> PaymentStatusDto.FAILED
    PaymentStatus.REFUNDED -> PaymentStatusDto.REFUNDED
    PaymentStatus.PARTIALLY_PAID -> PaymentStatusDto.PARTIALLY_PAID
}

/**
 * Likewise, adding a value to PaymentStatusDto requires a branch here.
 */
fun PaymentStatusDto.toDomainStatus(): PaymentStatus = when (this) {
    PaymentStatusDto.PENDING -> PaymentStatus.PENDING
    PaymentStatusDto.COMPLETED -> PaymentStatus.COMPLETED
    PaymentStatusDto.FAILED -> PaymentStatus.FAILED
    PaymentStatusDto.REFUNDED -> PaymentStatus.REFUNDED
    PaymentStatusDto.PARTIALLY_PAID -> PaymentStatus.PARTIALLY_PAID
}

/**
 * Matches the exact, case-sensitive enum name, with OTHER left out of the search. Null, blank,
 * lower-case and unknown strings all fall back to OTHER, and so does "OTHER" itself.
 */
fun String?.toPaymentMethod(): PaymentMethod = PaymentMethod.entries
    .firstOrNull { it.name == this && it != PaymentMethod.OTHER }
    ?: PaymentMethod.OTHER

/**
 * Returns the string only when it is non-blank and names no known method. For example, null, ""
 * and "CASH" give null, while "OTHER" gives "OTHER".
 */
fun String?.unknownPaymentMethodCode(): String? = this
    ?.takeIf { it.isNotBlank() && it.toPaymentMethod() == PaymentMethod.OTHER }

/**
 * A non-null rawMethod takes priority, so an unknown code read in is written back unchanged;
 * otherwise the enum name is used.
 */
fun PaymentDomain.methodCode(): String = rawMethod ?: method.name

/**
 * PaymentStatus.valueOf throws IllegalArgumentException if the stored status is not an exact
 * PaymentStatus name.
 */
fun PaymentEntity.toDomain() = PaymentDomain(
    paymentId = paymentId,
    orderId = orderId,
    businessId = businessId,
    totalAmount = totalAmount.toInt(),
    paidAmount = paidAmount.toInt(),
    change = change.toInt(),
    remainingAmount = remainingAmount.toInt(),
    method = method.toPaymentMethod(),
    rawMethod = method.unknownPaymentMethodCode(),
    status = PaymentStatus.valueOf(status),
    transactionDetails = TransactionDetails(
        referenceNumber = referenceNumber,
        accountNumber = accountNumber,
        receiptNumber = receiptNumber,
        notes = notes
    ),
    refundedAmount = refundedAmount.toInt(),
    idempotencyKey = idempotencyKey,
    // Stored timestamps may be blank or the literal "null".
    createdAt = createdAt?.takeIf { it.isNotBlank() && it != "null" }?.let { Instant.parse(it) },
    updatedAt = updatedAt?.takeIf { it.isNotBlank() && it != "null" }?.let { Instant.parse(it) }
)
