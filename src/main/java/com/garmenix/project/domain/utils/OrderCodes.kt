package com.garmenix.project.domain.utils

// Order ids the app makes are "REG" plus 8 upper-case hex digits, such as REGC3C2364F.
private val generatedOrderId = Regex("^REG([0-9A-F]{8})$")

/**
 * The short code people read and search for: the 8 digits after "REG" for an id the app made,
 * otherwise the first 8 letters or digits of the id, upper-cased ("3f2a9c1e-…" gives 3F2A9C1E).
 */
@JvmName("toOrderCodeOf")
fun String.toOrderCode(): String {
    val id = trim()
    generatedOrderId.find(id)?.let { return it.groupValues[1] }
    return id.filter { it.isLetterOrDigit() }.take(8).uppercase()
}

@JvmName("toOrderCodeOf2")
fun toOrderCode(orderId: String): String = orderId.toOrderCode()

/** The invoice number of an order the app made (its 8 digits after "REG"); null for any other id. */
@JvmName("toInvoiceNumberOf")
fun String.toInvoiceNumber(): String? = generatedOrderId.find(trim())?.groupValues?.get(1)

@JvmName("toInvoiceNumberOf2")
fun toInvoiceNumber(orderId: String): String? = orderId.toInvoiceNumber()
