package com.garmenix.project.domain.models

enum class CashMovementKind {
    DEPOSIT,
    WITHDRAWAL,
    TRANSFER,
    ADJUSTMENT,
    START;

    companion object {
        // Accepts the OWNER_TOOK and CASH_ADDED aliases; unknown values map to DEPOSIT
        fun fromWire(value: String): CashMovementKind = when {
            value == "OWNER_TOOK" -> WITHDRAWAL
            value == "CASH_ADDED" -> DEPOSIT
            else -> entries.find { it.name == value } ?: DEPOSIT
        }
    }
}
