/*
 * Builds the stock tracker report from fetched product updates, adjustment requests and products.
 * Each update becomes a StockChange, and a correction update is paired with at most one request
 * that is neither pending nor rejected when item, delta and decision time agree, so the request's
 * requester and approver replace the update's user fields. Pending and rejected requests become
 * their own correction rows. The combined rows are sorted newest first, split by date into the
 * current and previous period, costed through writeOff, and returned with a running-low list and
 * the products by id.
 */
package com.garmenix.project.ui.screens.stocktracker.utils

import com.garmenix.project.domain.models.StockCorrectionReason
import com.garmenix.project.domain.models.StockTrackerSource
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerReport
import com.garmenix.project.ui.screens.stocktracker.models.WriteOffSummary

import kotlin.math.abs
import kotlin.time.Duration.Companion.minutes

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * A request is treated as the approval of an update if it decided the same item's
 * stock within this window of the update happening.
 */
private val REQUEST_MATCH_WINDOW = 10.minutes

/** Maps the persisted update type onto the owner-facing change taxonomy. */
fun UpdateType.toKind(change: Double): StockChangeKind = when (this) {
    UpdateType.QUANTITY_ADDED,
    UpdateType.RESTOCK_RECEIVED -> StockChangeKind.RESTOCK
    UpdateType.QUANTITY_USED -> StockChangeKind.SALE
    // The comparison is exact, so any non-zero delta, however small, becomes a correction.
    UpdateType.QUANTITY_UPDATED -> {
        // A correction that moved nothing is reported as an edit.
        if (change == 0.0) StockChangeKind.EDITED else StockChangeKind.CORRECTION
    }
    UpdateType.PRICE_UPDATED -> StockChangeKind.PRICE
    UpdateType.NEW_PRODUCT -> StockChangeKind.NEW_ITEM
    UpdateType.PRODUCT_MODIFIED -> StockChangeKind.EDITED
    UpdateType.PRODUCT_DELETED -> StockChangeKind.DELETED
}

/** The instant a decision was made, falling back to when it was requested. */
private fun StockAdjustmentRequestDomain.decidedAt() = approvedAt ?: rejectedAt ?: requestedAt

/**
 * A revertedAt timestamp wins over the stored status, so an approved request that was later
 * reverted shows as reverted; statuses not listed fall through to pending.
 */
private fun StockAdjustmentRequestDomain.toStatus(): StockChangeStatus = when {
    revertedAt != null || status == StockAdjustmentStatus.REVERTED -> StockChangeStatus.REVERTED
    status == StockAdjustmentStatus.APPROVED -> StockChangeStatus.APPROVED
    status == StockAdjustmentStatus.REJECTED -> StockChangeStatus.REJECTED
    else -> StockChangeStatus.PENDING
}

/**
 * The variant is appended only when it is non-blank, e.g. name "Shirt" and variant "XL" give
 * "Shirt — XL".
 */
private fun ProductUpdateDomain.productLabel(): String {
    val variantName = variantLabel?.takeIf { it.isNotBlank() }
    return if (variantName != null) "$name — $variantName" else name
}

/**
 * Used as the grouping key in writeOff, so reasons that map to the same StockCorrectionReason
 * share one row.
 */
fun normalizedReason(reason: String?): String {
    return StockCorrectionReason.from(reason).label
}

/**
 * Assembles the report from the fetched source.
 */
fun buildStockTrackerReport(
    source: StockTrackerSource,
    period: ResolvedPeriod,
    zone: TimeZone,
): StockTrackerReport {
    // associateBy keeps the last product for a duplicated id.
    val productsById = source.products.associateBy { it.id }
    val productRequests = source.requests.filter { it.itemType == StockAdjustmentItemType.PRODUCT }
    val terminalRequests = productRequests.filter {
        it.status != StockAdjustmentStatus.PENDING && it.status != StockAdjustmentStatus.REJECTED
    }
    // Holds the ids of requests already paired, so each request is paired with one update only,
    // and the earlier update in source order wins a shared request.
    val matchedRequestIds = mutableSetOf<String>()

    // distinctBy keeps the first update seen for each id.
    val changes = source.updates
        .distinctBy { it.id }
        .map { update ->
            val kind = update.updateType.toKind(update.quantityChange)
            // The time check is symmetric: a decision at 12:00:00 matches an update at 12:09:59
            // (599 seconds) but not one at 12:10:01 (601 seconds), and an update without a time
            // never matches. The delta must be exactly equal.
            val request = if (kind == StockChangeKind.CORRECTION) {
                terminalRequests.firstOrNull { req ->
                    req.id !in matchedRequestIds &&
                        req.itemId == update.productId &&
                        req.deltaQuantity == update.quantityChange &&
                        req.decidedAt()?.let { decided ->
                            val atInstant = update.updateTime ?: return@let false
                            abs((decided - atInstant).inWholeSeconds) <= REQUEST_MATCH_WINDOW.inWholeSeconds
                        } == true
                }?.also { matchedRequestIds += it.id }
            } else null

            StockChange(
                id = update.id,
                productId = update.productId,
                productName = update.productLabel(),
                kind = kind,
                // Only stock movements carry a quantity change.
                change = update.quantityChange.takeIf {
                    // Price changes, edits and deletions get a null change, so writeOff reads them
                    // as zero units.
                    kind != StockChangeKind.PRICE && kind != StockChangeKind.EDITED && kind != StockChangeKind.DELETED
                },
                before = update.previousQuantity,
                after = update.totalQuantity,
                at = update.updateTime,
                // Correction requests carry the real employee and approver.
                byUserId = request?.requestedBy ?: update.userId,
                decidedById = request?.approvedBy ?: update.updatedBy?.takeIf {
                    // The updater is shown as the decider only when it is non-blank and differs
                    // from the user, so a change someone made themselves shows no decider.
                    it.isNotBlank() && it != update.userId
                },
                reason = update.reason?.takeIf { it.isNotBlank() },
                status = request?.toStatus(),
                requestId = request?.id,
                update = update,
            )
        }

    // Pending and rejected requests have no surviving update but are still
    // review events the owner must see.
    val unmatchedRequests = productRequests
        .filter {
            // This selection is the complement of terminalRequests among product requests. The
            // "request-" id prefix keeps these rows apart from update ids.
            it.status == StockAdjustmentStatus.PENDING ||
                it.status == StockAdjustmentStatus.REJECTED
        }
        .map { request ->
            StockChange(
                id = "request-${request.id}",
                productId = request.itemId,
                productName = productsById[request.itemId]?.name ?: request.itemName,
                kind = StockChangeKind.CORRECTION,
                change = request.deltaQuantity,
                before = request.previousQuantity,
                // A rejected request moved nothing; showing the requested value as
                // the result would be a number that never existed.
                after = if (request.status == StockAdjustmentStatus.REJECTED) {
                    // For example, previous 10 and requested 7: a rejected row shows 10 → 10,
                    // while a pending one shows 10 → 7.
                    request.previousQuantity
                } else {
                    request.requestedQuantity
                },
                at = request.requestedAt,
                byUserId = request.requestedBy,
                decidedById = request.approvedBy,
                reason = request.reason.takeIf { it.isNotBlank() },
                status = request.toStatus(),
                requestId = request.id,
                update = null,
            )
        }

    // Descending order places rows with a null time last. Those rows stay in all and pending but
    // fall outside both periods.
    val all = (changes + unmatchedRequests).sortedByDescending { it.at }
    // Rows whose date in the given zone lies in the current period.
    val notes = all.filter { it.inRange(zone, period) }
    // A period is compared against the stretch immediately before it.
    val previous = all.filter { it.inRange(zone, period, previous = true) }

    // Costed at the update's recorded unit cost where present, otherwise at the
    // catalogue's buying price.
    val writeOffNow = writeOff(notes, productsById.mapValues { it.value.buyingPrice })
    // The previous period's value is reported only when it is above zero, so an empty or zero
    // previous period gives null.
    val writeOffBefore = writeOff(previous, productsById.mapValues { it.value.buyingPrice })

    // Service, raw material and expense products are excluded. A reorder level that is blank or
    // not a whole number defaults to 5.
    val lowStock = source.products
        .filter { !it.isService && !it.isRawMaterial && !it.isExpense }
        .filter { it.currentStock <= (it.reorderLevel.trim().toIntOrNull() ?: 5) }
        .sortedBy { it.currentStock / (it.reorderLevel.trim().toIntOrNull() ?: 5).coerceAtLeast(1) }

    // Pending is taken from all rows, not only from the current period.
    return StockTrackerReport(
        all = all,
        inPeriod = notes,
        pending = all.filter { it.status == StockChangeStatus.PENDING },
        runningLow = lowStock,
        writeOff = writeOffNow,
        previousWriteOffValue = writeOffBefore.value.takeIf { it > 0.0 },
        products = productsById,
    )
}

/**
 * Sums the rows flagged removesStock and counts. A change of -3 adds 3 units, and at a unit cost
 * of 4.5 it adds 13.5 to the value.
 */
fun writeOff(changes: List<StockChange>, unitCost: Map<String, Double>): WriteOffSummary {
    val reductions = changes.filter { it.removesStock && it.counts }
    val units = reductions.sumOf { -(it.change ?: 0.0) }
    // The unit cost comes from the update first, then from the catalogue, and falls back to 0.
    // Request rows have no update, so they use the catalogue price.
    val value = reductions.sumOf {
        -(it.change ?: 0.0) * (it.update?.unitCost ?: unitCost[it.productId] ?: 0.0)
    }
    // Units per reason label, largest first.
    val byReason = reductions
        .groupBy { normalizedReason(it.reason) }
        .map { (reason, rows) -> reason to rows.sumOf { -(it.change ?: 0.0) } }
        .sortedByDescending { it.second }
    return WriteOffSummary(
        units = units,
        value = value,
        count = reductions.size,
        byReason = byReason,
    )
}

/**
 * True when the change falls inside the period, or inside the previous period
 * when [previous] is set.
 */
private fun StockChange.inRange(
    zone: TimeZone,
    period: ResolvedPeriod,
    previous: Boolean = false,
): Boolean {
    // A change with no time belongs to no period.
    val instant = at ?: return false
    // The date is taken in the given zone, so a change near midnight can fall on a different day
    // in another zone.
    val date = instant.toLocalDateTime(zone).date
    return if (previous) period.containsPrevious(date) else period.contains(date)
}
