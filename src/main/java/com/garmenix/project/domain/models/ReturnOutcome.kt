package com.garmenix.project.domain.models

/**
 * How an approved return is settled; requests default to REFUND.
 */
enum class ReturnOutcome {
    /** A Return + Refund transaction. */
    REFUND,

    /** A Replacement transaction. */
    REPLACE,

    /** An Exchange. */
    EXCHANGE
}
