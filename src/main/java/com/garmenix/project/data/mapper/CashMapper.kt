/*
 * Converts cash counts and cash movements between three shapes: local database entities, domain
 * models and remote DTOs. It also folds pending-upload tallies into a domain summary. Entities
 * keep timestamps as strings that are read back with Instant.parse, and they keep the sync flag as
 * 1L or 0L. Denominations are stored as JSON text locally and as a JsonObject remotely, keyed by
 * the denomination as a string. Writers turn an empty denomination map into null, and readers turn
 * null back into an empty map, so both round-trip to the same domain value.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.CashCountEntity
import com.garmenix.project.database.CashMovementEntity
import com.garmenix.project.database.CountPendingMoneyUploads
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashCountKind
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.PendingMoneyUploads
import com.garmenix.project.sources.remote.supabase.models.CashCountDto
import com.garmenix.project.sources.remote.supabase.models.CashMovementDto
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/**
 * Cash movements and cash counts are reported together as one cashRecords figure, e.g. 2 movements
 * plus 3 counts gives 5.
 */
fun CountPendingMoneyUploads.toDomain() = PendingMoneyUploads(
    sales = sales.toInt(),
    expenses = expenses.toInt(),
    cashRecords = (movements + counts).toInt(),
)

/**
 * Keys become strings because JSON object keys must be strings, so {500=3} becomes {"500":3}.
 */
private fun Map<Int, Int>.toJsonObject(): JsonObject =
    JsonObject(entries.associate { (denomination, count) -> denomination.toString() to JsonPrimitive(count) })

/**
 * An entry whose key does not parse as an Int is dropped, so {"500":3,"x":1} yields {500=3}. A
 * value that is not an integer primitive makes jsonPrimitive or int throw instead of being
 * skipped.
 */
private fun JsonObject.toDenominations(): Map<Int, Int> =
    entries.mapNotNull { (key, value) ->
        key.toIntOrNull()?.let { denomination -> denomination to value.jsonPrimitive.int }
    }.toMap()

/**
 * Text that is not valid JSON, or whose top level is not an object, yields an empty map. Only the
 * parse sits inside runCatching, so a value error raised in toDenominations still propagates.
 */
private fun String.parseDenominations(): Map<Int, Int> =
    runCatching { Json.parseToJsonElement(this) as? JsonObject }.getOrNull()?.toDenominations().orEmpty()

// --- Local CashCountEntity <-> Domain CashCount ---

fun CashCountEntity.toDomain(): CashCountDomain =
    CashCountDomain(
        id = id,
        businessId = businessId,
        kind = runCatching { CashCountKind.valueOf(kind) }.getOrDefault(CashCountKind.COUNT),
        countedAmount = countedAmount,
        expectedAmount = expectedAmount,
        note = note,
        denominations = denominations?.parseDenominations().orEmpty(),
        countedBy = countedBy,
        deviceId = deviceId,
        countedAt = Instant.parse(countedAt),
        voidedAt = voidedAt?.let(Instant::parse),
        voidedBy = voidedBy,
        updatedAt = updatedAt?.let(Instant::parse),
    )

/**
 * Timestamps are written with Instant.toString so the entity reader can restore them with
 * Instant.parse. isSynced becomes is_synced as 1L or 0L. The unnamed null fills the entity
 * parameter that follows is_synced.
 */
fun CashCountDomain.toLocal(isSynced: Boolean): CashCountEntity =
    CashCountEntity(
        id = id,
        businessId = businessId,
        kind = kind.name,
        countedAmount = countedAmount,
        expectedAmount = expectedAmount,
        note = note,
        denominations = denominations.takeIf { it.isNotEmpty() }?.toJsonObject()?.toString(),
        countedBy = countedBy,
        deviceId = deviceId,
        countedAt = countedAt.toString(),
        voidedAt = voidedAt?.toString(),
        voidedBy = voidedBy,
        updatedAt = updatedAt?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        null,
    )

// --- CashCountDomain <-> Cloud CashCountDto ---

fun CashCountDomain.toDto(): CashCountDto =
    CashCountDto(
        id = id,
        businessId = businessId,
        kind = kind.name,
        countedAmount = countedAmount,
        expectedAmount = expectedAmount,
        note = note,
        denominations = denominations.takeIf { it.isNotEmpty() }?.toJsonObject(),
        countedBy = countedBy,
        deviceId = deviceId,
        countedAt = countedAt,
        voidedAt = voidedAt,
        voidedBy = voidedBy,
        updatedAt = updatedAt,
    )

/**
 * The DTO already holds Instants and a JsonObject, so only kind and denominations need converting.
 * A kind name that CashCountKind.valueOf rejects falls back to COUNT, the same as in the entity
 * reader.
 */
fun CashCountDto.toDomain(): CashCountDomain =
    CashCountDomain(
        id = id,
        businessId = businessId,
        kind = runCatching { CashCountKind.valueOf(kind) }.getOrDefault(CashCountKind.COUNT),
        countedAmount = countedAmount,
        expectedAmount = expectedAmount,
        note = note,
        denominations = denominations?.toDenominations().orEmpty(),
        countedBy = countedBy,
        deviceId = deviceId,
        countedAt = countedAt,
        voidedAt = voidedAt,
        voidedBy = voidedBy,
        updatedAt = updatedAt,
    )

// --- Local CashMovementEntity <-> Domain CashMovement ---

fun CashMovementEntity.toDomain(): CashMovementDomain =
    CashMovementDomain(
        id = id,
        businessId = businessId,
        kind = CashMovementKind.fromWire(kind),
        amount = amount,
        note = note,
        createdBy = createdBy,
        occurredAt = Instant.parse(occurredAt),
        deletedAt = deletedAt?.let(Instant::parse),
        updatedAt = updatedAt?.let(Instant::parse),
        fromAccount = MoneyAccount.fromWire(fromAccount),
        toAccount = MoneyAccount.fromWire(toAccount),
        reference = reference,
    )

/**
 * kind is stored as kind.name, while the readers decode it with CashMovementKind.fromWire.
 * Accounts are stored as their wireValue, and a null account stays null. As with counts, the
 * unnamed null fills the parameter after is_synced.
 */
fun CashMovementDomain.toLocal(isSynced: Boolean): CashMovementEntity =
    CashMovementEntity(
        id = id,
        businessId = businessId,
        kind = kind.name,
        amount = amount,
        note = note,
        createdBy = createdBy,
        occurredAt = occurredAt.toString(),
        deletedAt = deletedAt?.toString(),
        updatedAt = updatedAt?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        null,
        fromAccount = fromAccount?.wireValue,
        toAccount = toAccount?.wireValue,
        reference = reference,
    )

// --- CashMovementDomain <-> Cloud CashMovementDto ---

fun CashMovementDomain.toDto(): CashMovementDto =
    CashMovementDto(
        id = id,
        businessId = businessId,
        kind = kind.name,
        amount = amount,
        note = note,
        createdBy = createdBy,
        occurredAt = occurredAt,
        deletedAt = deletedAt,
        updatedAt = updatedAt,
        fromAccount = fromAccount?.wireValue,
        toAccount = toAccount?.wireValue,
        reference = reference,
    )

/**
 * Mirrors the entity reader without timestamp parsing, since the DTO carries Instants directly.
 * kind and both accounts go through the same fromWire lookups as the local path.
 */
fun CashMovementDto.toDomain(): CashMovementDomain =
    CashMovementDomain(
        id = id,
        businessId = businessId,
        kind = CashMovementKind.fromWire(kind),
        amount = amount,
        note = note,
        createdBy = createdBy,
        occurredAt = occurredAt,
        deletedAt = deletedAt,
        updatedAt = updatedAt,
        fromAccount = MoneyAccount.fromWire(fromAccount),
        toAccount = MoneyAccount.fromWire(toAccount),
        reference = reference,
    )
