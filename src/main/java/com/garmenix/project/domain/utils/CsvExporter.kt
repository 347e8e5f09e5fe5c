package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import kotlin.math.roundToLong
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Exports a list of orders as UTF-8 CSV bytes.
 *
 * Columns: order ref, date, status, returns, customer, items, total, refunded,
 * net total, payment method, refund method.
 */
object CsvExporter {

    /**
     * Converts [orders] to a CSV byte array ready to write or share.
     * Header row is always the first line. Free-text fields containing commas,
     * double-quotes or newlines are quoted.
     */
    fun ordersAsCsv(orders: List<OrderDomain>): ByteArray {
        val header = "Order ID,Date,Status,Returns,Customer,Items,Total,Refunded,Net total,Payment Method,Refund method\n"
        // Rows are newline-separated with no trailing newline, so an empty list yields only the
        // header line.
        val rows = orders.joinToString("\n") { order ->
            val dateStr = order.updatedAt
                ?.toLocalDateTime(TimeZone.currentSystemDefault())
                ?.date
                ?.toString() ?: ""
            val itemsStr = order.items
                .joinToString("; ") { "${it.name} x${it.soldQuantityWithUnit()}" }
            val paymentStr = order.payment
                .filterNotNull()
                .joinToString(", ") { it.method.name }
            val refunded = order.returnSummary?.refundTotal ?: 0.0
            val returnStatus = order.returnSummary
                ?.statusLabels()?.joinToString(" / ") ?: ""
            val refundMethod = order.returnSummary
                ?.refundMethods?.joinToString(", ") { it.name } ?: ""

            // Fields follow the header's eleven-column order. Net total is clamped at 0.0 when
            // refunds exceed the total. Ids keep their last 8 characters, and a missing or blank
            // customer id reads "Walk-in".
            listOf(
                order.orderId.takeLast(8),
                dateStr,
                order.status.name,
                returnStatus.csvEscape(),
                order.customerId?.takeLast(8)?.takeIf { it.isNotBlank() } ?: "Walk-in",
                itemsStr.csvEscape(),
                fmt(order.totalAmount, 2),
                fmt(refunded, 2),
                fmt((order.totalAmount - refunded).coerceAtLeast(0.0), 2),
                paymentStr.csvEscape(),
                refundMethod.csvEscape(),
            ).joinToString(",")
        }
        return (header + rows).encodeToByteArray()
    }

    /**
     * Format a Double to exactly [decimals] places without locale dependency.
     */
    private fun fmt(value: Double, decimals: Int): String {
        val factor = (1..decimals).fold(1.0) { acc, _ -> acc * 10.0 }
        // With 2 places, 7.05 becomes 705, which splits into 7 and a padded "05" to give "7.05".
        val rounded = (value * factor).roundToLong()
        val intPart = rounded / factor.toLong()
        val fracPart = (rounded % factor.toLong()).toString().padStart(decimals, '0')
        return "$intPart.$fracPart"
    }

    /**
     * Embedded quotes are doubled inside the surrounding quotes, so a"b becomes "a""b".
     */
    private fun String.csvEscape(): String =
        if (contains(",") || contains("\"") || contains("\n"))
            "\"${replace("\"", "\"\"")}\""
        else
            this
}
