/*
 * Lists the kinds of stock movement; StockMovementDto defaults to SALE.
 */
package com.garmenix.project.sources.remote.supabase.models

enum class StockMovementTypeDto {
    PURCHASE,
    SALE,
    RETURN,
    ADJUSTMENT,
    EXPENSE,
}
