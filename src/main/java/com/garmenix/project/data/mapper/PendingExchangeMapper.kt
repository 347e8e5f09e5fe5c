/*
 * Converts pending exchanges between the domain model and the local entity. The return draft is
 * kept as one JSON text column. Enums are stored by name and read back by name, with a fallback
 * for names that no longer match. On read, the fields that the cache does not carry are rebuilt
 * from the entity's own columns and from fixed exchange values.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.PendingExchangeEntity
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant
import kotlinx.serialization.json.Json

/**
 * Pending exchange mappers.
 *
 * The captured return is stored as a JSON [ReturnDraftCache] blob and rebuilt
 * as a minimal [OrderReturnDomain].
 */
private val draftJson = Json { ignoreUnknownKeys = true }

fun PendingExchangeDomain.toLocal(): PendingExchangeEntity = PendingExchangeEntity(
    orderId = orderId,
    businessId = businessId,
    sourceOrderId = sourceOrderId,
    returnDraft = draftJson.encodeToString(
        ReturnDraftCache.serializer(),
        ReturnDraftCache(
            id = returnDraft.id,
            returnedBy = returnDraft.returnedBy,
            reason = returnDraft.reason,
            note = returnDraft.note,
            returnedAt = returnDraft.returnedAt.toString(),
            lines = returnDraft.lines.map { line ->
                ReturnDraftLineCache(
                    id = line.id,
                    orderItemId = line.orderItemId,
                    productId = line.productId,
                    variantId = line.variantId,
                    name = line.name,
                    quantity = line.quantity,
                    refundAmount = line.refundAmount,
                    disposition = line.disposition.name
                )
            },
            approvalRequestId = returnDraft.approvalRequestId
        )
    ),
    credit = credit,
    leftoverChoice = leftoverChoice?.name,
    refundMethod = refundMethod.name,
    customerPhone = customerPhone,
    createdAt = createdAt.toString(),
    customerName = customerName
)

/**
 * Decoding happens first and throws on a malformed blob or an unparsable timestamp, so a bad row
 * fails the whole conversion instead of producing a partial exchange.
 */
fun PendingExchangeEntity.toDomain(): PendingExchangeDomain {
    // Because ignoreUnknownKeys is set, blobs carrying extra fields still decode, but a missing
    // required field throws.
    val cache = draftJson.decodeFromString(ReturnDraftCache.serializer(), returnDraft)
    // Parsed once and reused as returnedAt. It round-trips the string written by toLocal.
    val at = Instant.parse(cache.returnedAt)
    // The draft takes businessId from the entity and uses sourceOrderId as its orderId. It puts
    // the entity's orderId in exchangeOrderId and mirrors credit into exchangeCredit. The outcome
    // is fixed to EXCHANGE, refundAmount to 0.0, refundMethod to CASH and refundReference to null.
    // An unknown line disposition becomes DAMAGED, and an unknown leftoverChoice name becomes
    // null. The top-level refundMethod is matched only against PaymentMethod.tenders, so a stored
    // name outside that list becomes CASH.
    return PendingExchangeDomain(
        orderId = orderId,
        businessId = businessId,
        sourceOrderId = sourceOrderId,
        returnDraft = OrderReturnDomain(
            id = cache.id,
            businessId = businessId,
            orderId = sourceOrderId,
            returnedBy = cache.returnedBy,
            reason = cache.reason,
            outcome = ReturnOutcome.EXCHANGE,
            refundAmount = 0.0,
            refundMethod = PaymentMethod.CASH,
            refundReference = null,
            note = cache.note,
            returnedAt = at,
            lines = cache.lines.map { line ->
                OrderReturnLineDomain(
                    id = line.id,
                    returnId = cache.id,
                    businessId = businessId,
                    orderId = sourceOrderId,
                    orderItemId = line.orderItemId,
                    productId = line.productId,
                    variantId = line.variantId,
                    name = line.name,
                    quantity = line.quantity,
                    refundAmount = line.refundAmount,
                    disposition = ReturnDisposition.entries.firstOrNull { it.name == line.disposition }
                        ?: ReturnDisposition.DAMAGED
                )
            },
            exchangeOrderId = orderId,
            exchangeCredit = credit,
            approvalRequestId = cache.approvalRequestId
        ),
        credit = credit,
        createdAt = Instant.parse(createdAt),
        leftoverChoice = leftoverChoice?.let { name -> LeftoverMode.entries.firstOrNull { it.name == name } },
        refundMethod = PaymentMethod.tenders.firstOrNull { it.name == refundMethod } ?: PaymentMethod.CASH,
        customerPhone = customerPhone,
        customerName = customerName
    )
}
