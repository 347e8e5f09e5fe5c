/*
 * Holds the fixed content that explains quick look in store settings: the guide steps, and a
 * sample product preview. The sample changes with the store's business type and is built as a
 * ProductQuickLookUi with a badge, label, name, description and facts.
 */
package com.garmenix.project.ui.screens.storesettings.utils

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookUi
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.QuickLookFact

/** Steps that explain how quick look works. */
val QuickLookSteps: List<String> = listOf(
    "Tap a product's picture in the catalog, or the ⓘ next to its name.",
    "A bubble shows the description, price, stock, pack size and expiry.",
    "Tap anywhere else to close it. Tapping + still adds the item as usual.",
    "Tap \"Turn off quick look\" in the bubble to switch it off from the till."
)

/**
 * Picks the sample by business type. A null type, or any type not listed below, falls through to
 * the shoe example, so a new BusinessType needs no change here.
 */
fun quickLookSample(type: BusinessType?): ProductQuickLookUi = when (type) {
    // In each sample the price is the first fact and the only one built with true; the other facts
    // get only their text.
    BusinessType.Pharmacy -> ProductQuickLookUi(
        badge = "P",
        label = "Pain relief",
        name = "Panadol Extra",
        description = "For headaches, toothache and fever. Adults: 2 tablets up to 4 times a day.",
        facts = listOf(QuickLookFact("Ksh 120.00", true), QuickLookFact("Only 3 left"), QuickLookFact("Pack of 12"))
    )
    // This sample has two facts, price and stock, with no pack size.
    BusinessType.RestaurantStore -> ProductQuickLookUi(
        badge = "C",
        label = "Mains",
        name = "Chicken Burger",
        description = "Grilled chicken, lettuce and house sauce in a toasted bun. Served with fries.",
        facts = listOf(QuickLookFact("Ksh 650.00", true), QuickLookFact("12 in stock"))
    )
    BusinessType.Supermarket -> ProductQuickLookUi(
        badge = "C",
        label = "Soft drinks",
        name = "Coke 300ml",
        description = "Chilled glass bottle. Bring back the empty bottle for the deposit.",
        facts = listOf(QuickLookFact("Ksh 50.00", true), QuickLookFact("48 in stock"), QuickLookFact("Pack of 24"))
    )
    else -> ProductQuickLookUi(
        badge = "A",
        label = "Shoes",
        name = "Air Max 90",
        description = "Breathable running shoe with a cushioned sole. Sizes 40 to 45 in black and white.",
        facts = listOf(QuickLookFact("Ksh 3,000.00", true), QuickLookFact("8 in stock"), QuickLookFact("6 variants"))
    )
}
