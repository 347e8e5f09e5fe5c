/*
 * Holds one business's cash movement with nullable account fields; the from and to getters fill
 * gaps by inferring MoneyAccount.CASH from the kind.
 */
package com.garmenix.project.domain.models

import kotlin.time.Instant

data class CashMovementDomain(
    val id: String,
    val businessId: String,
    val kind: CashMovementKind,
    val amount: Double,
    val note: String? = null,
    val createdBy: String,
    val occurredAt: Instant,
    val deletedAt: Instant? = null,
    val updatedAt: Instant? = null,
    val fromAccount: MoneyAccount? = null,
    val toAccount: MoneyAccount? = null,
    val reference: String? = null
) {
    // Falls back on the kind when the account fields are NULL
    val from: MoneyAccount?
        get() = fromAccount
            ?: if (kind == CashMovementKind.WITHDRAWAL) MoneyAccount.CASH else null

    /**
     * Example: a DEPOSIT with a null toAccount yields CASH, while a TRANSFER with a null toAccount
     * yields null.
     */
    val to: MoneyAccount?
        get() = toAccount
            ?: if (kind == CashMovementKind.DEPOSIT) MoneyAccount.CASH else null
}
