/*
 * Converts return policies, returns and return lines between local database entities, domain
 * models and remote DTOs. The readers (entity or DTO to domain) absorb bad stored text: unknown
 * enum names fall back to fixed defaults, malformed JSON becomes an empty set or map, and an
 * unparsable policy timestamp becomes null. The writers (domain to entity) take the sync state
 * from the caller and always write null as the sync error. DTOs carry no sync fields, so a return
 * built from a DTO is marked synced.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.OrderReturnEntity
import com.garmenix.project.database.OrderReturnLineEntity
import com.garmenix.project.database.ReturnPolicyEntity
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.sources.remote.supabase.models.OrderReturnDto
import com.garmenix.project.sources.remote.supabase.models.OrderReturnLineDto
import com.garmenix.project.sources.remote.supabase.models.ReturnPolicyDto

import kotlin.time.Instant

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets stored JSON carrying extra keys still decode. The same instance handles
 * both the product id lists and the approval limit maps.
 */
private val returnJson = Json { ignoreUnknownKeys = true }

/**
 * Matching is by exact, case-sensitive name. For example, "ANY" gives ExchangeMode.ANY, while
 * "any" gives the default.
 */
private inline fun <reified T : Enum<T>> String.toEnumOr(default: T): T =
    enumValues<T>().firstOrNull { it.name == this } ?: default

/**
 * Flags stored as Long become true for any nonzero value. The decoded product id list is turned
 * into a set, so duplicates collapse. A JSON decode failure yields an empty collection instead of
 * throwing.
 */
fun ReturnPolicyEntity.toDomain() = ReturnPolicyDomain(
    businessId, mode.toEnumOr(ReturnPolicyMode.NONE),
    runCatching { returnJson.decodeFromString<List<String>>(productIds) }.getOrDefault(emptyList()).toSet(),
    updatedBy, updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    returnWindowDays?.toInt(),
    exchangeMode.toEnumOr(ExchangeMode.ANY),
    leftoverMode.toEnumOr(LeftoverMode.CASHIER_CHOOSES),
    creditHolder.toEnumOr(CreditHolder.PHONE_OR_CODE),
    creditNeedsConnection != 0L,
    approvalMode.toEnumOr(ApprovalMode.NONE),
    runCatching { returnJson.decodeFromString<Map<String, Double>>(approvalLimits) }.getOrDefault(emptyMap()),
    managersCanApprove != 0L
)

/**
 * Product ids are sorted before encoding, so equal sets always produce identical JSON text. The
 * null argument clears any stored sync error.
 */
fun ReturnPolicyDomain.toLocal(isSynced: Boolean) = ReturnPolicyEntity(
    businessId, mode.name, returnJson.encodeToString(ListSerializer(String.serializer()), productIds.sorted()), updatedBy, updatedAt?.toString(),
    if (isSynced) 1 else 0, null, returnWindowDays?.toLong(), exchangeMode.name, leftoverMode.name, creditHolder.name,
    if (creditNeedsConnection) 1 else 0, approvalMode.name,
    returnJson.encodeToString(MapSerializer(String.serializer(), Double.serializer()), approvalLimits),
    if (managersCanApprove) 1 else 0
)

/**
 * An unrecognised disposition name becomes DAMAGED.
 */
fun OrderReturnLineEntity.toDomain() = OrderReturnLineDomain(
    id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount,
    ReturnDisposition.entries.firstOrNull { it.name == disposition } ?: ReturnDisposition.DAMAGED
)

fun OrderReturnLineDomain.toLocal() = OrderReturnLineEntity(
    id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition.name
)

/**
 * The refund method is looked up only among PaymentMethod.tenders, so any name outside that list
 * becomes CASH. returnedAt is parsed without runCatching, so a malformed value throws here. The
 * return counts as synced only when is_synced is exactly 1.
 */
fun OrderReturnEntity.toDomain(lines: List<OrderReturnLineDomain>) = OrderReturnDomain(
    id, businessId, orderId, returnedBy, reason, outcome.toReturnOutcome(), refundAmount,
    PaymentMethod.tenders.firstOrNull { it.name == refundMethod } ?: PaymentMethod.CASH,
    refundReference, note, Instant.parse(returnedAt), lines, is_synced == 1L,
    syncError = sync_error,
    exchangeOrderId = exchangeOrderId,
    exchangeCredit = exchangeCredit,
    approvalRequestId = approvalRequestId
)

/**
 * An unknown outcome name is read as REFUND.
 */
private fun String.toReturnOutcome(): ReturnOutcome =
    ReturnOutcome.entries.firstOrNull { it.name == this } ?: ReturnOutcome.REFUND

/**
 * Sorting the product ids gives the remote side a stable order for the same set.
 */
fun ReturnPolicyDomain.toDto() = ReturnPolicyDto(businessId, mode.name, productIds.sorted(), updatedBy, updatedAt?.toString(),
    returnWindowDays, exchangeMode.name, leftoverMode.name, creditHolder.name, creditNeedsConnection,
    approvalMode.name, approvalLimits, managersCanApprove)
/**
 * The DTO already holds a list and a map, so no JSON decoding happens. Only the enum names and the
 * timestamp are checked.
 */
fun ReturnPolicyDto.toDomain() = ReturnPolicyDomain(businessId, mode.toEnumOr(ReturnPolicyMode.NONE), productIds.toSet(), updatedBy,
    updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    returnWindowDays,
    exchangeMode.toEnumOr(ExchangeMode.ANY),
    leftoverMode.toEnumOr(LeftoverMode.CASHIER_CHOOSES),
    creditHolder.toEnumOr(CreditHolder.PHONE_OR_CODE),
    creditNeedsConnection,
    approvalMode.toEnumOr(ApprovalMode.NONE),
    approvalLimits,
    managersCanApprove
)

fun OrderReturnDomain.toDto() = OrderReturnDto(id, businessId, orderId, returnedBy, reason, refundAmount,
    refundMethod.name, refundReference, note, returnedAt.toString(),
    outcome.name, exchangeOrderId, exchangeCredit, approvalRequestId)
fun OrderReturnLineDomain.toDto() = OrderReturnLineDto(id, returnId, businessId, orderId, orderItemId, productId,
    variantId, name, quantity, refundAmount, disposition.name)
fun OrderReturnLineDto.toDomain() = OrderReturnLineDomain(id, returnId, businessId, orderId, orderItemId, productId,
    variantId, name, quantity, refundAmount,
    ReturnDisposition.entries.firstOrNull { it.name == disposition } ?: ReturnDisposition.DAMAGED)
/**
 * The synced flag is fixed to true and syncError keeps its default. As with the entity reader, a
 * malformed returnedAt throws.
 */
fun OrderReturnDto.toDomain(lines: List<OrderReturnLineDomain>) = OrderReturnDomain(id, businessId, orderId,
    returnedBy, reason, outcome.toReturnOutcome(), refundAmount,
    PaymentMethod.tenders.firstOrNull { it.name == refundMethod } ?: PaymentMethod.CASH,
    refundReference, note, Instant.parse(returnedAt), lines, true,
    exchangeOrderId = exchangeOrderId, exchangeCredit = exchangeCredit,
    approvalRequestId = approvalRequestId)

/**
 * Passing 0 or 1 from isSynced marks whether the row still needs uploading. The null argument
 * resets the sync error.
 */
fun OrderReturnDomain.toLocal(isSynced: Boolean) = OrderReturnEntity(id, businessId, orderId, returnedBy, reason,
    refundAmount, refundMethod.name, refundReference, note, returnedAt.toString(),
    if (isSynced) 1 else 0, null, outcome = outcome.name,
    exchangeOrderId = exchangeOrderId, exchangeCredit = exchangeCredit,
    approvalRequestId = approvalRequestId)
