package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.models.supabase.soldUnitFactor
import com.garmenix.project.domain.utils.formatQuantity
import kotlin.uuid.Uuid

private const val TAG = "PaymentScreenModel"
private const val STORE_CREDIT_CODE_PREFIX = "C-"

/**
 * Uses the sold unit when the sold item has a unit factor. Otherwise it omits a quantity of
 * exactly 1.0, so a single item shows only its name.
 */
internal fun returnedItemText(line: OrderReturnLineDomain, soldItem: OrderItemDomain?): String {
    val soldFactor = soldItem?.let(OrderItemDomain::soldUnitFactor)
    return when {
        soldItem != null && soldFactor != null -> "${line.name} ×${soldQuantityWithUnit(soldItem, line.quantity)}"
        line.quantity != 1.0 -> "${line.name} ×${formatQuantity(line.quantity)}"
        else -> line.name
    }
}

internal fun PaymentUiState.processPayments(
    businessId: String,
    orderId: String
): List<PaymentDomain> {
    // Blank payment IDs get a fresh random UUID, and existing IDs are kept. Every payment is
    // stamped COMPLETED whatever its prior status.
    return splitPayments.map { payment ->
        payment.copy(
            paymentId = payment.paymentId.ifBlank { Uuid.random().toString() },
            orderId = orderId,
            businessId = businessId,
            status = PaymentStatus.COMPLETED
        )
    }
}
