package com.garmenix.project.ui.screens.composables.dialogs.payment.models

import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.utils.normalizePhone

/** Crédito por devolución listo para abonar en la caja. */
data class PaymentExchangeUi(
    val orderId: String,
    val businessId: String,
    val returnId: String,
    val credit: Int,
    val exchangeMode: ExchangeMode,
    val allowedLeftover: LeftoverMode,
    val leftoverChoice: LeftoverMode,
    val refundMethod: PaymentMethod = PaymentMethod.CASH,
    val customerPhone: String = "",
    val customerName: String = "",
    val creditHolder: CreditHolder = CreditHolder.PHONE_OR_CODE,
    val returnedItems: String = ""
) {
    /**
     * Credit left after paying, never below zero. Credit 500 and total 350 give 150, while a total
     * of 600 gives 0.
     */
    fun leftover(total: Int): Int = (credit - total).coerceAtLeast(0)
    /**
     * Only SAME_OR_LOWER caps the total, and a total equal to the credit still passes.
     */
    fun isOverLimit(total: Int): Boolean =
        exchangeMode == ExchangeMode.SAME_OR_LOWER && total > credit
    // El abono solo se conserva si hay sobrante y se eligió quedarse con él.
    fun keepsCredit(total: Int): Boolean =
        leftover(total) > 0 && leftoverChoice == LeftoverMode.STORE_CREDIT
    // El titular por código no pide teléfono.
    fun asksForPhone(): Boolean = creditHolder != CreditHolder.CODE
    // Con titular por teléfono, el crédito conservado necesita un teléfono válido.
    fun needsPhone(total: Int): Boolean =
        keepsCredit(total) && creditHolder == CreditHolder.PHONE &&
            normalizePhone(customerPhone) == null
}
