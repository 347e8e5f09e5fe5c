/*
 * Enumerates serializable payment methods, each flagged by whether it moves real money.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentMethod(val movesRealMoney: Boolean) {
    CASH(movesRealMoney = true),
    M_PESA(movesRealMoney = true),
    STORE_CREDIT(movesRealMoney = false),
    OTHER(movesRealMoney = false),
    ;

    companion object {
        /**
         * Holds exactly the methods whose movesRealMoney is true.
         */
        val tenders: List<PaymentMethod> = listOf(CASH, M_PESA)
    }
}
