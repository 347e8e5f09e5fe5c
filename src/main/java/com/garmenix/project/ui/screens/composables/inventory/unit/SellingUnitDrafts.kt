package com.garmenix.project.ui.screens.composables.inventory.unit

import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import kotlin.time.Instant
import kotlin.uuid.Uuid

/** Draft state for these units, in sort order, with the default unit's id. */
fun List<ProductSellingUnitDomain>.toDraftState(): SellingUnitDraftState =
    SellingUnitDraftState(
        drafts = sortedBy { it.sortOrder }.map {
            SellingUnitDraft(
                id = it.id,
                unit = it.unit,
                factor = Quantity.format(it.factor),
                price = Quantity.format(it.price),
            )
        },
        defaultId = firstOrNull { it.isDefault }?.id,
    )

/** A copy under fresh ids that keeps the same unit as the default. */
fun SellingUnitDraftState.withFreshIds(): SellingUnitDraftState {
    // Keeps each old id next to its new one so the default can be found again; with no match,
    // there is no default.
    val remapped = drafts.map { it to it.copy(id = Uuid.random().toString()) }
    return SellingUnitDraftState(
        drafts = remapped.map { it.second },
        defaultId = remapped.firstOrNull { it.first.id == defaultId }?.second?.id,
    )
}

/**
 * An id that matches no draft leaves the list unchanged.
 */
fun SellingUnitDraftState.withDraft(draft: SellingUnitDraft): SellingUnitDraftState =
    copy(drafts = drafts.map { if (it.id == draft.id) draft else it })

fun SellingUnitDraftState.withoutDraft(id: String): SellingUnitDraftState =
    copy(
        drafts = drafts.filterNot { it.id == id },
        // A default unit that has been removed has nothing left to default to.
        defaultId = defaultId.takeIf { it != id },
    )

/** Drafts with at least one field entered. */
private val SellingUnitDraftState.filledDrafts: List<SellingUnitDraft>
    get() = drafts.filter { it.unit.isNotBlank() || it.factor.isNotBlank() || it.price.isNotBlank() }

/**
 * Validate the draft.
 *
 * Rows left entirely blank are skipped.
 *
 * @return a message per row id with a problem; an empty map means no errors.
 */
fun SellingUnitDraftState.errors(baseUnit: String?): Map<String, String> {
    val base = ProductUnits.normalize(baseUnit)
    // Falls back to "units" when the base unit has no label, so the messages still read naturally.
    val basePlural = ProductUnits.label(2, base).ifEmpty { "units" }
    val seen = mutableSetOf<String>()
    return filledDrafts.mapNotNull { draft ->
        val unit = ProductUnits.normalize(draft.unit)
        val factor = Quantity.parse(draft.factor)
        val price = Quantity.parse(draft.price)
        // Checks run in this order, so each row gets only its first problem.
        val error = when {
            unit.isEmpty() -> "Name the unit, e.g. bag or roll"
            unit == base -> "Stock is already counted in $basePlural"
            // seen.add runs only for named, non-base units, so the first occurrence of a name
            // passes and every later row with it is flagged.
            !seen.add(unit) -> "$unit is listed twice"
            factor == null || factor <= 0 ->
                "How many $basePlural are in one $unit?"
            price == null || price <= 0 ->
                "Enter the price for one $unit"
            else -> null
        }
        error?.let { draft.id to it }
    }.toMap()
}

/**
 * The rows to write for this draft: filled drafts whose values differ from
 * [existing], followed by the [existing] units that are no longer in the
 * draft, marked inactive.
 */
fun SellingUnitDraftState.changes(
    existing: List<ProductSellingUnitDomain>,
    productId: String,
    businessId: String,
    now: Instant,
): List<ProductSellingUnitDomain> {
    val kept = filledDrafts
    val existingById = existing.associateBy { it.id }
    // sortOrder counts filled drafts only, so blank rows leave no gaps.
    val edited = kept.mapIndexed { index, draft ->
        ProductSellingUnitDomain(
            id = draft.id,
            businessId = businessId,
            productId = productId,
            unit = ProductUnits.normalize(draft.unit),
            factor = Quantity.parse(draft.factor) ?: 0.0,
            price = Quantity.parse(draft.price) ?: 0.0,
            isDefault = draft.id == defaultId,
            sortOrder = index,
            updatedAt = now,
        )
    }.filterNot { candidate -> existingById[candidate.id]?.sameValuesAs(candidate) == true }

    // A unit that was on the product and is no longer on a row has been
    // removed: it is marked inactive, no longer the default, and stamped.
    val removed = existing
        .filterNot { row -> kept.any { it.id == row.id } }
        .map {
            it.copy(
                isDefault = false,
                isActive = false,
                updatedAt = now,
            )
        }

    return edited + removed
}

/**
 * A readable summary of [changes] against [existing].
 *
 * Returns null when nothing changed.
 */
fun sellingUnitChangeSummary(
    changes: List<ProductSellingUnitDomain>,
    existing: List<ProductSellingUnitDomain>,
    baseUnit: String?,
): String? {
    val existingById = existing.associateBy { it.id }
    val parts = changes.mapNotNull { unit ->
        val name = ProductUnits.singular(unit.unit)
        val before = existingById[unit.id]
        when {
            // Dropped rather than edited.
            !unit.isActive -> "Removed $name"
            before == null -> "Added $name (${ProductUnits.quantityWithUnit(unit.factor, baseUnit)}, Ksh ${unitPrice(unit.price)})"
            else -> buildList {
                if (before.unit != unit.unit) add("Renamed ${ProductUnits.singular(before.unit)} to $name")
                if (before.factor != unit.factor) add("$name now ${ProductUnits.quantityWithUnit(unit.factor, baseUnit)}")
                if (before.price != unit.price) add("$name price Ksh ${unitPrice(before.price)} → ${unitPrice(unit.price)}")
                // Only gaining the default is reported; losing it shows up on the unit that took
                // it over.
                if (!before.isDefault && unit.isDefault) add("$name is the default")
            }.joinToString(", ").takeIf { it.isNotEmpty() }
        }?.replaceFirstChar { it.uppercase() }
    }.joinToString(", ")
    return when {
        parts.isNotEmpty() -> parts
        // Changes with no listed difference, such as a new sort order.
        changes.isNotEmpty() -> "Units reordered"
        else -> null
    }
}

/**
 * Whole prices show no decimals and others show two, so 120.0 prints as 120.
 */
private fun unitPrice(price: Double): String =
    formatDecimal(price, decimalPlaces = if (Quantity.isWhole(price)) 0 else 2)

/**
 * Whether [this] is active and holds the same unit, factor, price, default flag
 * and sort order as [other]. The timestamp is not compared.
 */
private fun ProductSellingUnitDomain.sameValuesAs(other: ProductSellingUnitDomain): Boolean =
    isActive &&
        unit == other.unit &&
        factor == other.factor &&
        price == other.price &&
        isDefault == other.isDefault &&
        sortOrder == other.sortOrder
