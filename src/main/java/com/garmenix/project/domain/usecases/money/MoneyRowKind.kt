package com.garmenix.project.domain.usecases.money

/** What kind of event a [MoneyLedgerRow] records. */
enum class MoneyRowKind {
    SALE,
    REFUND,
    EXPENSE,
    COUNT,
    OPENING,
    /**
     * Unlike COUNT and OPENING, START is neither isCount nor automatically touchesCash.
     */
    START,
    DEPOSIT,
    WITHDRAWAL,
    TRANSFER,
    ADJUSTMENT,
    BROUGHT_FORWARD,
}
