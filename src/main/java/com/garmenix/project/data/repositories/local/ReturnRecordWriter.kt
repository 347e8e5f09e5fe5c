package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.database.ReturnUndoEntity
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.ReturnApprovalRequestRules
import com.garmenix.project.domain.utils.realCustomerName
import com.garmenix.project.domain.utils.returnedByReason
import com.garmenix.project.domain.utils.toOrderCode
import kotlin.uuid.Uuid

/**
 * Applies a return to local data: the return itself, its credit-ledger entries,
 * restocking of RESTOCK lines, optional replacement stock-out, and the
 * product-update audit lines. Undo reverses the lot.
 *
 * Stock changes read base+variant stock, clamp negatives to zero, and write
 * product_update rows as unsynced.
 */
class ReturnRecordWriter(private val queries: OraDatabaseQueries) {

    /**
     * Re-checks remaining returnable quantities against current data, applies
     * the outcome, and audits it. @throws ReturnRejectedException if the return
     * is no longer valid.
     */
    fun write(orderReturn: OrderReturnDomain, customerName: String? = null) {
        // This runs before the quantity check because a replayed return's lines are already
        // counted as returned and would otherwise be rejected.
        if (queries.getOrderReturnById(orderReturn.id).executeAsOneOrNull() != null) {
            return // replay of a return we already recorded — idempotent, not an error
        }
        checkQuantitiesStillReturnable(orderReturn)
        // The order's customer name is the fallback when none is passed in.
        val name = customerName.realCustomerName()
            ?: queries.getOrderById(orderReturn.orderId).executeAsOneOrNull()?.customerName
        val returnedBy = returnedByReason(name)

        // Checked before we write anything: a rejected request must fail this
        // attempt without recording a return it was meant to prevent.
        orderReturn.approvalRequestId?.let { requestId ->
            val request = queries.getReturnApprovalRequestById(requestId)
                .executeAsOneOrNull()?.toDomain()
            ReturnApprovalRequestRules.completionProblem(request, orderReturn)?.let {
                throw ReturnRejectedException(it)
            }
            queries.markReturnApprovalRequestCompleted(
                resolved_return_id = orderReturn.id,
                resolved_at = orderReturn.returnedAt.toString(),
                id = requestId,
            )
        }

        queries.insertOrderReturn(orderReturn.toLocal(isSynced = false))
        orderReturn.ledger.forEach { queries.insertCreditLedgerEntry(it.toLocal(isSynced = false)) }

        for (line in orderReturn.lines) {
            queries.insertOrderReturnLine(line.toLocal())
            if (line.disposition == ReturnDisposition.RESTOCK) {
                adjustStock(orderReturn, line, +line.quantity, line.id, UpdateType.QUANTITY_ADDED, returnedBy)
            }
            // Replacement inventory is debited for every line of a REPLACE
            // outcome except NO_STOCK lines.
            if (orderReturn.outcome == ReturnOutcome.REPLACE &&
                line.disposition != ReturnDisposition.NO_STOCK
            ) {
                // A RESTOCK line already used its own id for the restock update, so the
                // replacement entry needs a fresh id.
                adjustStock(orderReturn, line, -line.quantity, Uuid.random().toString(), UpdateType.QUANTITY_USED, "Replacement given")
            }
        }
    }

    /** Reverses a return: restock reversals plus ledger + line removal. */
    fun undo(orderReturn: OrderReturnDomain, customerName: String? = null) {
        // A return that was never recorded, or was already undone, leaves stock and ledger
        // untouched.
        val record = queries.getOrderReturnById(orderReturn.id).executeAsOneOrNull() ?: return
        val name = customerName.realCustomerName()
        val reason = "Exchange undone" + (name?.let { " \u00b7 $it" } ?: "")

        for (line in orderReturn.lines) {
            // Replacement stock taken out in write is put back for the same lines.
            if (orderReturn.outcome == ReturnOutcome.REPLACE &&
                line.disposition != ReturnDisposition.NO_STOCK
            ) {
                adjustStock(orderReturn, line, +line.quantity, Uuid.random().toString(), UpdateType.QUANTITY_ADDED, reason)
            }
            if (line.disposition == ReturnDisposition.RESTOCK) {
                // The line id already keys the original restock update, so the reversal gets a new
                // id.
                adjustStock(orderReturn, line, -line.quantity, Uuid.random().toString(), UpdateType.QUANTITY_USED, reason)
            }
        }
        queries.deleteCreditLedgerByReturnId(orderReturn.id)
        queries.deleteOrderReturnLinesByReturnId(orderReturn.id)
        queries.deleteOrderReturnById(orderReturn.id)

        // A return that was already synced gets an undo record so the removal
        // can be synced too; local-only returns need none.
        if (record.is_synced == 1L) {
            queries.insertReturnUndo(
                ReturnUndoEntity(orderReturn.id, orderReturn.businessId, orderReturn.returnedAt.toString())
            )
        }
    }

    /**
     * Sum of returnable + already-returned can never exceed what was sold: a
     * return that no longer fits is rejected here instead of being persisted.
     */
    private fun checkQuantitiesStillReturnable(orderReturn: OrderReturnDomain) {
        // Quantities are keyed by order item id, so lines for the same item add up.
        val sold = queries.getOrderItemsByOrderId(orderReturn.orderId)
            .executeAsList()
            .associate { it.id to it.quantity }
        val alreadyReturned = queries.getOrderReturnLinesByOrderId(orderReturn.orderId)
            .executeAsList()
            .groupBy { it.orderItemId }
            .mapValues { (_, lines) -> lines.sumOf { it.quantity } }
        for (line in orderReturn.lines) {
            // An order item with no sold row counts as 0 sold, so any positive quantity for it is
            // rejected.
            val earlierInReturn = orderReturn.lines
                .takeWhile { it !== line }
                .filter { it.orderItemId == line.orderItemId }
                .sumOf { it.quantity }
            val remaining = Quantity.round(
                (sold[line.orderItemId] ?: 0.0) -
                    (alreadyReturned[line.orderItemId] ?: 0.0) -
                    earlierInReturn
            )
            // Zero or negative quantities are rejected. Both sides are rounded so floating-point
            // noise cannot decide the outcome. With 3 sold and 1 already returned, 2 remain, so 2
            // passes and 2.5 is rejected.
            if (line.quantity <= 0.0 || Quantity.round(line.quantity) > remaining) {
                throw ReturnRejectedException(
                    "Only ${Quantity.format(remaining)} of ${line.name} can still be returned"
                )
            }
        }
    }

    /**
     * Restocks (or pulls back) across base + per-variant stock, recording an
     * unsynced product-update entry with the variant's attribute labels.
     */
    private fun adjustStock(
        orderReturn: OrderReturnDomain,
        line: OrderReturnLineDomain,
        change: Double,
        updateId: String,
        updateType: UpdateType,
        reason: String,
    ) {
        val product = queries.getProductById(line.productId).executeAsOneOrNull() ?: return
        // Services get neither a stock change nor an audit row.
        if (product.isService == 1L) return // services are non-stocked

        val now = orderReturn.returnedAt.toString()
        val variant = line.variantId?.let { queries.getVariantById(it).executeAsOneOrNull() }
        val previousStock = if (variant != null) {
            // With a variant, the starting stock is the sum of all sibling variants, read before
            // this variant is updated. Variants at 3 and 5 with +2 give 8 before and 10 after.
            queries.getVariantsByParentId(product.id).executeAsList().sumOf { it.currentStock }
        } else {
            product.currentStock
        }
        if (variant != null) {
            // The variant and the product total are each clamped at zero on their own, so after a
            // clamp the product total may no longer equal the sum of its variants.
            val adjusted = Quantity.round(variant.currentStock + change).coerceAtLeast(0.0)
            queries.updateVariantStock(adjusted, now, variant.id)
        }
        val newStock = Quantity.round(previousStock + change).coerceAtLeast(0.0)
        queries.updateProductStockUnsynced(newStock, now, product.id)

        val update = ProductUpdateDomain(
            id = updateId,
            businessId = orderReturn.businessId,
            productId = product.id,
            userId = orderReturn.returnedBy,
            updatedBy = orderReturn.returnedBy,
            name = product.name,
            quantityChange = change,
            totalQuantity = newStock,
            createdAt = orderReturn.returnedAt,
            updateTime = orderReturn.returnedAt,
            updateType = updateType,
            previousQuantity = previousStock,
            reason = "$reason \u00b7 order #${orderReturn.orderId.toOrderCode()}",
            variantId = variant?.id,
            variantLabel = variant?.toDomain()?.attributes?.values?.joinToString(" / ")
                ?.takeIf { it.isNotBlank() },
        )
        // The row is forced to unsynced whatever the mapper sets.
        queries.insertProductUpdate(update.toLocal().copy(is_synced = 0))
    }
}
