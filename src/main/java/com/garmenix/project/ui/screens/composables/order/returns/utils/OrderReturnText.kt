/*
 * Turns return data into the wording of the returns screens. It builds a caption for each line,
 * showing its price per sold unit and its return state. It also holds labels for dispositions and
 * outcomes, the confirmation after saving, and the reason an order can't be returned. The caption
 * relies on unitPrice, which divides the line total by its quantity and scales it by the sold-unit
 * factor, using 1.0 when there is none. The saved message and the hint choose their wording from
 * the saved return and from the ineligibility reason.
 */
package com.garmenix.project.ui.screens.composables.order.returns.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnIneligibility
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.models.supabase.soldUnitFactor
import com.garmenix.project.domain.utils.ProductUnits

/** Common reasons for a return. */
val OrderReturnReasons = listOf("Wrong item", "Wrong size", "Changed mind", "Not as described", "Faulty")

/** What one returnable line sold for, per sold unit. */
fun ReturnableLine.unitPrice(): Double =
    if (item.quantity > 0) (item.totalPrice / item.quantity) * (soldUnitFactor(item) ?: 1.0) else 0.0

/**
 * Where one line stands, in a single line: what was sold and what it sold for, then its
 * return state.
 */
fun ReturnableLine.caption(): String {
    // The unit comes from soldUnit, falling back to unit, in singular form. An empty unit name
    // reads "each"; any other reads "per" and the name.
    val sold = "Sold ${item.soldQuantityWithUnit()} · ${unitPrice().toKsh()} " +
            "${ProductUnits.singular(item.soldUnit ?: item.unit).let { unit -> if (unit.isEmpty()) "each" else "per $unit" }}"
    // The checks run in order. A line outside policy says so even if part of it was returned. A
    // line with 3 returned and 0 remaining reads "all returned", not "3 already returned".
    return when {
        !allowedByPolicy -> "$sold · can't be returned"
        remainingQuantity <= 0 -> "$sold · all returned"
        // The returned amount is phrased in the sold unit, just like the sold quantity.
        returnedQuantity > 0 -> "$sold · ${item.soldQuantityWithUnit(returnedQuantity)} already returned"
        else -> sold
    }
}

/** The returned quantity in the item's sold unit, or a plain quantity when the item isn't known. */
fun Map<String, OrderItemDomain>.returnedQuantityLabel(orderItemId: String, quantity: Double): String =
    this[orderItemId]?.soldQuantityWithUnit(quantity) ?: ProductUnits.quantityWithUnit(quantity, null)

/** The phrasing of where a returned item goes. */
fun ReturnDisposition.label(): String = when (this) {
    ReturnDisposition.RESTOCK -> "can resell, back to stock"
    ReturnDisposition.DAMAGED -> "not resellable, not restocked"
    ReturnDisposition.NO_STOCK -> "service"
}

/**
 * These are short headings for each outcome. explanation gives the longer sentence for the same
 * outcome.
 */
fun ReturnOutcome.title(): String = when (this) {
    ReturnOutcome.REFUND -> "Money back"
    ReturnOutcome.REPLACE -> "The same item again"
    ReturnOutcome.EXCHANGE -> "Pick a different item"
}

/**
 * The when has no else branch, so a new ReturnOutcome will not compile until it is handled here
 * and in title.
 */
fun ReturnOutcome.explanation(): String = when (this) {
    ReturnOutcome.REFUND -> "The customer gets their money back. The sale is reduced in your reports."
    ReturnOutcome.REPLACE -> "The customer takes a new one of the same item. No money changes hands and the sale stays as it is."
    ReturnOutcome.EXCHANGE -> "Pick the new item next, in the catalog. The customer pays the difference or gets it back."
}

/** The confirmation after saving, worded for what actually happened. */
fun returnSavedMessage(orderReturn: OrderReturnDomain): String {
    // One restocked line is enough. A return that mixes restocked and damaged lines is worded as
    // restocked.
    val restocked = orderReturn.lines.any { it.disposition == ReturnDisposition.RESTOCK }

    // The outcome checks come first, so exchanges and replacements never reach the refund
    // branches. A replacement never mentions money.
    return when {
        // An exchange names a sum and method only when refundAmount is above zero. At zero it
        // reads just "Exchange saved."
        orderReturn.outcome == ReturnOutcome.EXCHANGE -> if (orderReturn.refundAmount > 0)
            "Exchange saved. Gave back ${orderReturn.refundAmount.toKsh()} by ${orderReturn.refundMethod.displayLabel()}."
        else "Exchange saved."

        orderReturn.outcome == ReturnOutcome.REPLACE -> if (restocked) "Replacement saved. New items given out, returned ones back in stock."
        else "Replacement saved. New items given out, returned ones marked damaged."

        // This branch must come before the refund-only branch, or a refund with restocked items
        // would lose the stock note.
        orderReturn.refundAmount > 0 && restocked -> "Return saved. Items back in stock. Refund ${orderReturn.refundAmount.toKsh()} by ${orderReturn.refundMethod.displayLabel()}."
        orderReturn.refundAmount > 0 -> "Return saved. Refund ${orderReturn.refundAmount.toKsh()} by ${orderReturn.refundMethod.displayLabel()}."
        // With no refund and one restocked line, this reads "Items back in stock, no refund."
        restocked -> "Return saved. Items back in stock, no refund."
        else -> "Return saved. No refund and nothing restocked."
    }
}

/**
 * What stands between a cashier and a return. Null when there is nothing to say.
 */
fun returnIneligibilityHint(ineligibility: ReturnIneligibility?, lines: List<ReturnableLine>): String? =
    when (ineligibility) {
        // Null means nothing blocks the return, so there is no hint to show.
        null -> null
        ReturnIneligibility.RETURNS_OFF -> "Returns are off. Turn them on in Profile › Store settings › Returns & refunds."
        ReturnIneligibility.NOT_COMPLETED -> "Only completed orders can be returned."
        ReturnIneligibility.NOT_FULLY_PAID -> "Only fully paid orders can be returned."
        // This splits two causes. Either every line has nothing left, which is also true for an
        // empty list, or some lines remain but settings disallow them.
        ReturnIneligibility.NOTHING_RETURNABLE -> if (lines.all { it.remainingQuantity <= 0.0 })
            "Everything on this order has already been returned."
        else "None of these items can be returned under your return settings."
    }

