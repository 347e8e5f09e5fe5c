/*
 * Pairs each money account with its stored wire string and display label.
 */
package com.garmenix.project.domain.models

enum class MoneyAccount(val wireValue: String, val label: String) {
    CASH("cash", "Cash"),
    MPESA("mpesa", "M-Pesa"),
    BANK("bank", "Bank"),
    ;

    companion object {
        /**
         * Null or unknown strings match no entry and return null.
         */
        fun fromWire(value: String?): MoneyAccount? = entries.find { it.wireValue == value }
    }
}
