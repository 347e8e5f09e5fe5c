package com.garmenix.project.domain.models

/** What happens to the stock the customer is sending back. */
enum class ReturnDisposition {
    /** Resellable: goes back into inventory. */
    RESTOCK,

    /** Unsellable. */
    DAMAGED,

    /** No inventory effect. */
    NO_STOCK
}
