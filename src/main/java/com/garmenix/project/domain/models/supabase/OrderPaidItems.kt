package com.garmenix.project.domain.models.supabase

/**
 * Ids of the items covered by the received payments. The net paid amount
 * of the distinct payments is allocated to parent lines, processed ones
 * first and then oldest first; each parent is taken together with its
 * attached items while more than half a cent remains.
 */
fun OrderDomain.paidItemIds(
    sessionPayments: List<PaymentDomain> = emptyList()
): Set<String> {
    // distinctBy keeps the first payment per paymentId, so a payment listed both on the order and
    // in the session counts once.
    val payments = (payment.filterNotNull() + sessionPayments)
        .distinctBy { it.paymentId }
    val received = payments.sumOf {
        it.netPaidAmount()
    }
    val parents = items.filter { it.attachedToItemId == null }
    val attachedTo = items
        .filter { it.attachedToItemId != null }
        .groupBy { it.attachedToItemId }

    val paid = mutableSetOf<String>()
    var remaining = received.toDouble()
    parents
        // Processed items first, then by creation time.
        .sortedWith(compareByDescending<OrderItemDomain> { it.isProcessed }
            .thenBy { it.createdAt })
        .forEach { parent ->
            val line = listOf(parent) + (attachedTo[parent.id] ?: emptyList())
            // The check comes before the subtraction, so the last parent taken may be only partly
            // covered. Example: 10 received with lines of 6 and 6 marks both; remaining becomes -2
            // and nothing further is marked.
            if (remaining > 0.005) {
                paid += line.map { it.id }
                remaining -= line.sumOf { it.lineTotal() }
            }
        }
    return paid
}

/**
 * Item ids kept when the order is cleared: the paid items, the processed
 * items, and the items attached to any of them.
 */
fun OrderDomain.keptOnClearItemIds(
    sessionPayments: List<PaymentDomain> = emptyList()
): Set<String> {
    val paid = paidItemIds(sessionPayments)
    val processedParents = items
        .filter { it.isProcessed }
        .map { it.id }
    val kept = paid + processedParents
    return kept + items
        .filter { it.attachedToItemId in kept }
        .map { it.id }
}
