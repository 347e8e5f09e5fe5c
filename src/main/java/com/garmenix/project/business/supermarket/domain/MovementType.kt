package com.garmenix.project.business.supermarket.domain

/**
 * Movement Type - Classification of inventory movements
 */
enum class MovementType {
    STOCK_IN,      // Receiving from supplier
    STOCK_OUT,     // Sale or removal
    TRANSFER,      // Moving between locations
    ADJUSTMENT,    // Manual adjustment
    /**
     * One type for both directions, so the type alone doesn't say whether stock rose or fell.
     */
    RETURN,        // Customer return or supplier return
    DAMAGED,       // Damaged goods
    EXPIRED,       // Expired goods
    SHRINKAGE;     // Lost/stolen inventory

    /**
     * Both whens are exhaustive without else, so a new constant needs a display name and
     * description before it compiles.
     */
    val displayName: String
        get() = when (this) {
            STOCK_IN -> "Stock In"
            STOCK_OUT -> "Stock Out"
            TRANSFER -> "Transfer"
            ADJUSTMENT -> "Adjustment"
            RETURN -> "Return"
            DAMAGED -> "Damaged"
            EXPIRED -> "Expired"
            SHRINKAGE -> "Shrinkage"
        }

    val description: String
        get() = when (this) {
            STOCK_IN -> "Items received from supplier"
            STOCK_OUT -> "Items sold or removed from inventory"
            TRANSFER -> "Items moved between locations"
            ADJUSTMENT -> "Manual stock count adjustment"
            RETURN -> "Items returned by customer or to supplier"
            DAMAGED -> "Items damaged and cannot be sold"
            EXPIRED -> "Items past expiry date"
            SHRINKAGE -> "Items lost, stolen, or unaccounted for"
        }
}
