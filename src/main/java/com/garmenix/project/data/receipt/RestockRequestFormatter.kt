/*
 * Builds a plain-text restock request: a branded header with contact lines, the request reference
 * and date, an optional supplier block, then an item table, a summary line and optional notes. The
 * domain helpers supply the reference, item order, labels and summary, and padColumns keeps each
 * table row in two aligned columns.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.getOrderedItems
import com.garmenix.project.domain.models.itemsSummary
import com.garmenix.project.domain.models.needByLabel
import com.garmenix.project.domain.models.reference
import com.garmenix.project.domain.models.supplierPhoneLabel

/** Plain-text restock request laid out in fixed-width columns. */
object RestockRequestFormatter {

    private const val COL_ITEM = 19
    private const val COL_QTY = 11
    private const val RULE = "-------------------------------"

    private fun padColumns(item: String, qty: String): String {
        // Names are padded and then cut to 19 characters, so a 25-character name keeps only its
        // first 19. The quantity then starts at the same offset on every row.
        val left = item.padEnd(COL_ITEM).take(COL_ITEM)
        val right = qty.padStart(COL_QTY)
        return left + right
    }

    fun format(
        request: RestockRequestDomain,
        branding: RestockDocumentBranding = RestockDocumentBranding(businessName = request.businessName),
    ): String = buildString {
        // A blank branding name falls back to the request's own business name.
        val businessTitle = branding.businessName.ifBlank { request.businessName }
        appendLine("***** $businessTitle *****")
        branding.getContactLines().forEach { line -> appendLine(line) }
        appendLine(RULE)
        appendLine("RESTOCK REQUEST  ${reference(request)}")
        appendLine("Date: ${request.requestDate.formatDateForReceipt()}")
        appendLine(RULE)
        // The supplier block and its closing rule appear only when at least one of these three
        // fields is set.
        if (request.supplierName != null || request.supplierPhone != null || request.needByDate != null) {
            request.supplierName?.let { appendLine("To: $it") }
            supplierPhoneLabel(request)?.let { appendLine("Phone: $it") }
            needByLabel(request)?.let { appendLine("Need by: $it") }
            appendLine(RULE)
        }
        appendLine(padColumns("ITEM", "QTY"))
        appendLine(RULE)
        getOrderedItems(request).forEach { item ->
            appendLine(padColumns(item.productName, item.quantityLabel()))
        }
        appendLine(RULE)
        appendLine(itemsSummary(request))
        // The notes section brings its own separator, so no extra rule follows the summary when
        // notes are null.
        request.notes?.let {
            appendLine(RULE)
            appendLine("Notes: $it")
        }
    }
}
