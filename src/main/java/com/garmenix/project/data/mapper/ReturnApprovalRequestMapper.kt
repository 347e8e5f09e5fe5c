/*
 * Converts return approval requests in both directions between the domain model, the local
 * database entity and the remote DTO. Locally, line items are kept as one JSON string through a
 * cache type; remotely, they travel as a list of line DTOs. The sealed approval block is flattened
 * into a kind name plus nullable mode, limit and window-day columns, and returnApprovalBlockOf
 * rebuilds it. Enums and timestamps are written as names and ISO-8601 text and read back
 * leniently, so unknown or unparsable values become defaults or null instead of throwing.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.ReturnApprovalRequestEntity
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalLineDto
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalRequestDto
import kotlin.time.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/* ------------------------------------------------------------------------ */
/*  Cached lines blob (JSON)                                                 */
/* ------------------------------------------------------------------------ */

private val approvalJson = Json { ignoreUnknownKeys = true }
/**
 * toLinesJson and toApprovalLines share this one list serializer, so encoding and decoding agree
 * on the blob's shape. Because the Json instance ignores unknown keys, extra fields in a stored
 * blob do not break decoding.
 */
private val linesSerializer = ListSerializer(ReturnApprovalLineCache.serializer())

// Unknown or missing names fall back to the given default.
private inline fun <reified T : Enum<T>> String?.toEnumOr(default: T): T =
    enumValues<T>().firstOrNull { it.name == this } ?: default

/**
 * Disposition is stored by its enum name, which the cache-to-domain mapping below reads back.
 */
fun ReturnApprovalLineDomain.toCache() = ReturnApprovalLineCache(
    orderItemId = orderItemId,
    productId = productId,
    variantId = variantId,
    name = name,
    quantity = quantity,
    value = value,
    disposition = disposition.name,
    isService = isService
)

/**
 * A disposition name that matches no ReturnDisposition constant becomes DAMAGED rather than
 * throwing, so old or foreign blobs still load.
 */
fun ReturnApprovalLineCache.toDomain() = ReturnApprovalLineDomain(
    orderItemId = orderItemId,
    productId = productId,
    variantId = variantId,
    name = name,
    quantity = quantity,
    value = value,
    disposition = disposition.toEnumOr(ReturnDisposition.DAMAGED),
    isService = isService
)

/**
 * Each line is first turned into its cache form, because that is the type the serializer encodes.
 * An empty list encodes to a JSON array with no elements.
 */
fun List<ReturnApprovalLineDomain>.toLinesJson(): String =
    approvalJson.encodeToString(linesSerializer, map { it.toCache() })

// A blob that cannot be parsed yields no lines.
fun String.toApprovalLines(): List<ReturnApprovalLineDomain> =
    runCatching { approvalJson.decodeFromString(linesSerializer, this) }
        .getOrDefault(emptyList())
        .map { it.toDomain() }

/* ------------------------------------------------------------------------ */
/*  Approval block (de)composition                                           */
/* ------------------------------------------------------------------------ */

private const val BLOCK_PAST_WINDOW = "PAST_WINDOW"
/**
 * These are the only kind strings written. kindName and returnApprovalBlockOf must keep using the
 * same values, or stored blocks will be read back as the wrong kind.
 */
private const val BLOCK_OVER_LIMIT = "OVER_LIMIT"

/**
 * The when covers the sealed subtypes without an else, so adding a new block subtype forces a
 * branch here.
 */
fun ReturnApprovalBlock.kindName(): String = when (this) {
    is ReturnApprovalBlock.PastWindow -> BLOCK_PAST_WINDOW
    is ReturnApprovalBlock.OverLimit -> BLOCK_OVER_LIMIT
}

/**
 * Only OverLimit carries a mode, so a PastWindow block yields null and leaves the mode column
 * empty.
 */
fun ReturnApprovalBlock.modeName(): String? =
    (this as? ReturnApprovalBlock.OverLimit)?.mode?.name

/**
 * Null for PastWindow, which has no limit.
 */
fun ReturnApprovalBlock.limitValue(): Double? =
    (this as? ReturnApprovalBlock.OverLimit)?.limit

/**
 * Null for OverLimit, which has no window, so each stored block fills only the columns of its own
 * kind.
 */
fun ReturnApprovalBlock.windowDaysValue(): Int? =
    (this as? ReturnApprovalBlock.PastWindow)?.windowDays

/**
 * Only the exact PAST_WINDOW string builds a PastWindow. Any other kind, including an unknown or
 * misspelled one, builds an OverLimit.
 */
fun returnApprovalBlockOf(
    kind: String, mode: String?, limit: Double?, windowDays: Int?, ownerOnly: Boolean
): ReturnApprovalBlock = if (kind == BLOCK_PAST_WINDOW) {
    // A missing window-day count becomes 0.
    ReturnApprovalBlock.PastWindow(windowDays ?: 0, ownerOnly)
} else {
    // Missing fields fall back one by one: for example, kind "OVER_LIMIT" with a null mode and a
    // null limit gives OverLimit(AMOUNT, 0.0, ownerOnly).
    ReturnApprovalBlock.OverLimit(
        mode = mode.toEnumOr(ApprovalMode.AMOUNT),
        limit = limit ?: 0.0,
        ownerOnly = ownerOnly
    )
}

/**
 * Null stays null, and text that Instant.parse rejects also becomes null instead of throwing.
 */
private fun String?.toApprovalInstant(): Instant? = this?.let { runCatching { Instant.parse(it) }.getOrNull() }

/* ------------------------------------------------------------------------ */
/*  Entity <-> Domain                                                        */
/* ------------------------------------------------------------------------ */

fun ReturnApprovalRequestEntity.toDomain(): ReturnApprovalRequestDomain {
    // The entity stores flags and window days as Long, so window days are narrowed with toInt, and
    // any nonzero ownerOnly or is_synced counts as true. The refund method matches by name only
    // among PaymentMethod.tenders and otherwise becomes CASH. A missing or unparsable requestedAt
    // becomes the epoch, because the domain field is not nullable.
    return ReturnApprovalRequestDomain(
        id = id,
        businessId = businessId,
        orderId = orderId,
        requestedBy = requestedBy,
        decidedBy = decidedBy,
        status = status.toEnumOr(ReturnApprovalStatus.PENDING),
        outcome = outcome.toEnumOr(ReturnOutcome.REFUND),
        refundAmount = refundAmount,
        refundMethod = PaymentMethod.tenders.firstOrNull { it.name == refundMethod } ?: PaymentMethod.CASH,
        reason = reason,
        note = note,
        lines = requestedLines.toApprovalLines(),
        approvedLines = approvedLines?.toApprovalLines(),
        block = returnApprovalBlockOf(
            blockKind, blockMode, blockLimit, blockWindowDays?.toInt(), ownerOnly != 0L
        ),
        decisionNote = decisionNote,
        soldAt = soldAt.toApprovalInstant(),
        requestedAt = requestedAt.toApprovalInstant() ?: Instant.fromEpochMilliseconds(0),
        decidedAt = decidedAt.toApprovalInstant(),
        completedReturnId = completedReturnId,
        completedAt = completedAt.toApprovalInstant(),
        isSynced = is_synced != 0L,
        syncError = sync_error
    )
}

/* ------------------------------------------------------------------------ */
/*  DTO <-> Domain                                                           */
/* ------------------------------------------------------------------------ */

fun ReturnApprovalLineDomain.toDto() = ReturnApprovalLineDto(
    orderItemId = orderItemId,
    productId = productId,
    variantId = variantId,
    name = name,
    quantity = quantity,
    value = value,
    disposition = disposition.name,
    isService = isService
)

/**
 * Uses the same DAMAGED fallback as the cached line, so both sources treat unknown dispositions
 * the same way.
 */
fun ReturnApprovalLineDto.toDomain() = ReturnApprovalLineDomain(
    orderItemId = orderItemId,
    productId = productId,
    variantId = variantId,
    name = name,
    quantity = quantity,
    value = value,
    disposition = disposition.toEnumOr(ReturnDisposition.DAMAGED),
    isService = isService
)

/**
 * Lines are sent as DTO objects rather than a JSON blob, ownerOnly goes out as a Boolean taken
 * straight from the block, and instants are sent as their toString text.
 */
fun ReturnApprovalRequestDomain.toDto() = ReturnApprovalRequestDto(
    id = id,
    businessId = businessId,
    orderId = orderId,
    requestedBy = requestedBy,
    decidedBy = decidedBy,
    status = status.name,
    outcome = outcome.name,
    refundAmount = refundAmount,
    refundMethod = refundMethod.name,
    reason = reason,
    note = note,
    requestedLines = lines.map { it.toDto() },
    approvedLines = approvedLines?.map { it.toDto() },
    blockKind = block.kindName(),
    blockMode = block.modeName(),
    blockLimit = block.limitValue(),
    blockWindowDays = block.windowDaysValue(),
    ownerOnly = block.ownerOnly,
    decisionNote = decisionNote,
    soldAt = soldAt?.toString(),
    requestedAt = requestedAt.toString(),
    decidedAt = decidedAt?.toString(),
    completedReturnId = completedReturnId,
    completedAt = completedAt?.toString()
)

/**
 * isSynced is always true, since this data comes from the remote side. Window days arrive as Int
 * and ownerOnly as Boolean, so no conversion is needed, unlike the entity mapping.
 */
fun ReturnApprovalRequestDto.toDomain() = ReturnApprovalRequestDomain(
    id = id,
    businessId = businessId,
    orderId = orderId,
    requestedBy = requestedBy,
    decidedBy = decidedBy,
    status = status.toEnumOr(ReturnApprovalStatus.PENDING),
    outcome = outcome.toEnumOr(ReturnOutcome.REFUND),
    refundAmount = refundAmount,
    refundMethod = PaymentMethod.tenders.firstOrNull { it.name == refundMethod } ?: PaymentMethod.CASH,
    reason = reason,
    note = note,
    lines = requestedLines.map { it.toDomain() },
    approvedLines = approvedLines?.map { it.toDomain() },
    block = returnApprovalBlockOf(
        blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly
    ),
    decisionNote = decisionNote,
    soldAt = soldAt.toApprovalInstant(),
    requestedAt = requestedAt.toApprovalInstant() ?: Instant.fromEpochMilliseconds(0),
    decidedAt = decidedAt.toApprovalInstant(),
    completedReturnId = completedReturnId,
    completedAt = completedAt.toApprovalInstant(),
    isSynced = true
)

/**
 * The caller decides the sync flag, for example false for a local change not yet sent.
 */
fun ReturnApprovalRequestDomain.toLocal(isSynced: Boolean): ReturnApprovalRequestEntity {
    return ReturnApprovalRequestEntity(
        id = id,
        businessId = businessId,
        orderId = orderId,
        requestedBy = requestedBy,
        decidedBy = decidedBy,
        status = status.name,
        outcome = outcome.name,
        refundAmount = refundAmount,
        refundMethod = refundMethod.name,
        reason = reason,
        note = note,
        requestedLines = lines.toLinesJson(),
        approvedLines = approvedLines?.toLinesJson(),
        blockKind = block.kindName(),
        blockMode = block.modeName(),
        blockLimit = block.limitValue(),
        blockWindowDays = block.windowDaysValue()?.toLong(),
        ownerOnly = if (block.ownerOnly) 1L else 0L,
        decisionNote = decisionNote,
        soldAt = soldAt?.toString(),
        requestedAt = requestedAt.toString(),
        decidedAt = decidedAt?.toString(),
        completedReturnId = completedReturnId,
        completedAt = completedAt?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        sync_error = null
    )
}
