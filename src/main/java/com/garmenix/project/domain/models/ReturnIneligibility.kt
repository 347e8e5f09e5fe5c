package com.garmenix.project.domain.models

/**
 * Why a sale can't be returned — the reason returns are disabled for an order.
 */
enum class ReturnIneligibility {
    /** Return handling is switched off. */
    RETURNS_OFF,

    /** The sale isn't completed yet — nothing to return. */
    NOT_COMPLETED,

    /** The sale hasn't been fully paid yet. */
    NOT_FULLY_PAID,

    /** Everything on this sale has already been returned. */
    NOTHING_RETURNABLE
}
