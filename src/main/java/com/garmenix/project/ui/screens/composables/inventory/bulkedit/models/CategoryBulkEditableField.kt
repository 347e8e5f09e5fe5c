/*
 * Names the six values a bulk edit can change, matching the draft's fields.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit.models

enum class CategoryBulkEditableField {
    QUANTITY,
    BUYING_PRICE,
    SELLING_PRICE,
    COST,
    WHOLESALE_PRICE,
    RESELLER_PRICE
}
