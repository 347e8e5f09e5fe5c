package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** One printed row of a thermal receipt; [text] never exceeds the paper's column count. */
data class ThermalLine(
    val text: String,
    val bold: Boolean = false,
    val tall: Boolean = false,
    val align: ThermalAlign = ThermalAlign.LEFT,
)

/**
 * Lays a [ReceiptDomain] out as monospaced rows for a thermal printer, honouring the receipt's
 * show-flags. The same rows feed the ESC/POS encoder, the plain-text share and the preview.
 */
object ThermalReceiptLayout {

    private val DATE_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.US)

    /** Characters per row in the printer's standard font: 48 on 80mm paper, 32 on 58mm. */
    fun columns(paperWidthMm: Int): Int = if (paperWidthMm >= 80) 48 else 32

    fun lines(receipt: ReceiptDomain, paperWidthMm: Int): List<ThermalLine> {
        val cols = columns(paperWidthMm)
        val out = mutableListOf<ThermalLine>()
        fun center(text: String, bold: Boolean = false, tall: Boolean = false) =
            wrap(text, cols).forEach { out += ThermalLine(it, bold, tall, ThermalAlign.CENTER) }
        fun left(text: String) = wrap(text, cols).forEach { out += ThermalLine(it) }
        fun pair(label: String, value: String, bold: Boolean = false, tall: Boolean = false) {
            out += ThermalLine(twoColumns(label, value, cols), bold, tall)
        }
        fun divider() { out += ThermalLine("-".repeat(cols)) }
        fun money(amount: Double) = "${receipt.currency} ${"%,.2f".format(Locale.US, amount)}"

        center(receipt.businessName, bold = true, tall = true)
        if (receipt.showBusinessAddress && receipt.address.isNotBlank()) center(receipt.address)
        if (receipt.showPhone && receipt.phone.isNotBlank()) center("Tel: ${receipt.phone}")
        if (receipt.showKraPin && !receipt.kraPin.isNullOrBlank()) center("PIN: ${receipt.kraPin}")
        divider()
        if (receipt.orderId.isNotBlank()) left("Receipt: ${receipt.orderId}")
        if (receipt.showDate) {
            left("Date: " + DATE_FORMAT.format(Instant.ofEpochMilli(receipt.timestamp).atZone(ZoneId.systemDefault())))
        }
        receipt.customerName?.takeIf { it.isNotBlank() }?.let { left("Customer: $it") }
        divider()
        receipt.items.forEach { item ->
            if (receipt.showItemPrices) {
                left(item.name)
                val qty = "%s%s x %,.2f".format(Locale.US, formatQty(item.qty), item.unit?.let { " $it" } ?: "", item.price)
                pair("  $qty", "%,.2f".format(Locale.US, item.total))
            } else {
                pair(item.name, formatQty(item.qty) + (item.unit?.let { " $it" } ?: ""))
            }
        }
        divider()
        if (receipt.showSubtotal) pair("Subtotal", money(receipt.subtotal))
        if (receipt.showDiscount && receipt.discount > 0) pair("Discount", "-" + money(receipt.discount))
        if (receipt.showTax && receipt.tax > 0) pair("Tax", money(receipt.tax))
        pair("TOTAL", money(receipt.total), bold = true, tall = true)
        if (receipt.showPaymentDetails) {
            pair("Paid", money(receipt.amountPaid))
            if (receipt.change > 0) pair("Change", money(receipt.change))
            receipt.paymentMode?.takeIf { it.isNotBlank() }?.let { pair("Mode", it) }
            receipt.paymentReference?.takeIf { it.isNotBlank() }?.let { pair("Ref", it) }
        }
        receipt.storeCreditLine?.takeIf { it.isNotBlank() }?.let { left(it) }
        if (receipt.showServedBy && receipt.servedBy.isNotBlank()) left("Served by: ${receipt.servedBy}")
        if (receipt.showFooter && !receipt.footerNote.isNullOrBlank()) {
            divider()
            center(receipt.footerNote)
        }
        return out
    }

    /** The rows as text, centred rows padded to the column count, one row a line. */
    fun plainText(lines: List<ThermalLine>, paperWidthMm: Int): String {
        val cols = columns(paperWidthMm)
        return lines.joinToString("\n") { line ->
            if (line.align == ThermalAlign.CENTER) " ".repeat(((cols - line.text.length) / 2).coerceAtLeast(0)) + line.text
            else line.text
        }
    }

    private fun formatQty(qty: Double): String =
        if (qty == Math.floor(qty)) qty.toLong().toString() else "%.2f".format(Locale.US, qty).trimEnd('0').trimEnd('.')

    /** [label] on the left and [value] flush right; a label too long is cut to leave one space. */
    private fun twoColumns(label: String, value: String, cols: Int): String {
        val room = (cols - value.length - 1).coerceAtLeast(0)
        val left = label.take(room)
        return (left + " ".repeat((cols - left.length - value.length).coerceAtLeast(1)) + value).take(cols)
    }

    /** Breaks [text] into rows of at most [cols] characters, at spaces where it can. */
    private fun wrap(text: String, cols: Int): List<String> {
        val rows = mutableListOf<String>()
        var rest = text.trim()
        while (rest.length > cols) {
            val cut = rest.lastIndexOf(' ', cols).takeIf { it > 0 } ?: cols
            rows += rest.substring(0, cut).trimEnd()
            rest = rest.substring(cut).trimStart()
        }
        if (rest.isNotEmpty() || rows.isEmpty()) rows += rest
        return rows
    }
}
