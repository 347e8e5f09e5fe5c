/*
 * Lists the kinds of movement a StockMovementDomain can record.
 */
package com.garmenix.project.domain.models.supabase

enum class StockMovementTypeDomain {
    PURCHASE, SALE, RETURN, ADJUSTMENT, EXPENSE
}
