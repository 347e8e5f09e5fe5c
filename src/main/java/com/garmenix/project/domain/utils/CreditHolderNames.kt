package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod

/** Default walk-in names like "Customer 229" carry no real identity. */
private val DEFAULT_CUSTOMER_NAME = Regex("""^Customer \d+$""")

/**
 * A store-credit payment that carries a non-blank `reference_number`, identifying
 * the credit it was taken from.
 */
fun PaymentDomain.isStoreCreditFromHolder(): Boolean =
    method == PaymentMethod.STORE_CREDIT && !transactionDetails.referenceNumber.isNullOrBlank()

/** Human label for a credit payment: "Store credit from <notes> · <reference>". */
fun PaymentDomain.storeCreditHolderLabel(): String {
    val holder = transactionDetails.notes?.takeIf { it.isNotBlank() }
    val reference = transactionDetails.referenceNumber
    // Notes "Jane" with reference "R1" give "Store credit from Jane · R1"; without notes, only the
    // reference follows.
    return "Store credit from ${listOfNotNull(holder, reference).joinToString(" · ")}"
}

/**
 * Attaches the store-credit holder's name to an order, so it shows whose credit got
 * billed rather than the disposable "Customer NN".
 *
 * The name is taken from the notes of the first store-credit payment that has them,
 * otherwise from [pendingExchangeName].
 */
fun OrderDomain.withCreditHolderName(pendingExchangeName: String?): OrderDomain {
    // Null payments are skipped, and notes from the first matching credit payment win over
    // [pendingExchangeName] even when that is also given.
    val holderName = payment.filterNotNull()
        .firstOrNull { it.isStoreCreditFromHolder() && !it.transactionDetails.notes.isNullOrBlank() }
        ?.transactionDetails?.notes ?: pendingExchangeName
    // A blank or whitespace-only holder name leaves the order unchanged.
    val holder = holderName?.trim()?.takeIf { it.isNotEmpty() } ?: return this
    val current = customerName.orEmpty().trim()
    // Only an empty or default name is replaced; a real one stands.
    if (current.isNotEmpty() && !current.matches(DEFAULT_CUSTOMER_NAME)) return this
    return copy(customerName = holder)
}
