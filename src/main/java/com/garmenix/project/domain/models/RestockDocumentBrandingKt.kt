@file:JvmName("RestockDocumentBrandingKt")

package com.garmenix.project.domain.models

import com.garmenix.project.domain.utils.formatKenyanMobile
import com.garmenix.project.domain.utils.formatQuantity
import kotlinx.datetime.LocalDate
import kotlinx.datetime.number

/**
 * Short reference shown on the supplier PDF, derived from the request id.
 */
fun RestockRequestDomain.reference(): String =
    "RR-" + id.filter { it.isLetterOrDigit() }.take(6).uppercase()

fun RestockRequestDomain.supplierPhoneLabel(): String? =
    supplierPhone?.takeIf { it.isNotBlank() }?.let(::formatKenyanMobile)

fun RestockRequestDomain.needByLabel(): String? {
    val raw = needByDate?.takeIf { it.isNotBlank() } ?: return null
    // An unparseable date is shown as entered rather than dropped.
    val date = runCatching { LocalDate.parse(raw) }.getOrNull() ?: return raw
    // Day first, zero-padded: day 7, month 3 becomes "07/03/" plus the year.
    return "${date.day.toString().padStart(2, '0')}/" +
        "${date.month.number.toString().padStart(2, '0')}/${date.year}"
}

/** Items with a positive order quantity. */
val RestockRequestDomain.orderedItems: List<RestockLineItem>
    get() = items.filter { it.orderQty > 0 }

@JvmName("getOrderedItemsOf")
fun RestockRequestDomain.getOrderedItems(): List<RestockLineItem> = orderedItems

// Call forms that take the request as an argument, as the plain-text formatter uses them.
@JvmName("getOrderedItemsOf2")
fun getOrderedItems(request: RestockRequestDomain): List<RestockLineItem> = request.orderedItems
@JvmName("referenceOf")
fun reference(request: RestockRequestDomain): String = request.reference()
@JvmName("supplierPhoneLabelOf")
fun supplierPhoneLabel(request: RestockRequestDomain): String? = request.supplierPhoneLabel()
@JvmName("needByLabelOf")
fun needByLabel(request: RestockRequestDomain): String? = request.needByLabel()
@JvmName("itemsSummaryOf")
fun itemsSummary(request: RestockRequestDomain): String = request.itemsSummary()

/**
 * One-line recap of what is on the request, e.g.
 * "3 items · 44 units requested". Quantities are summed in order units.
 */
fun RestockRequestDomain.itemsSummary(): String {
    val lines = orderedItems
    // Each quantity passes through inOrderUnits before summing.
    val units = lines.sumOf { it.inOrderUnits(it.orderQty) }
    val itemLabel = if (lines.size == 1) "item" else "items"
    val qtyLabel = units.formatQuantity()
    // Singular only when the formatted total reads exactly "1"; zero stays "units".
    val unitWord = if (qtyLabel == "1") "unit" else "units"
    return "${lines.size} $itemLabel · $qtyLabel $unitWord requested"
}
