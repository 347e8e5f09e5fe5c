/*
 * Builds the bottom-sheet content where the user chooses which cart items get their set discount
 * and, for items with several units, whether it covers all units or only some. Three state maps
 * keyed by item id hold the choices: one for selection, one for the all-units flag and one for the
 * typed partial count as text. Counts, savings, totals and validity are recomputed from those maps
 * on each recomposition, using the private helpers at the end of the file. The apply button passes
 * the final choices through applySelections to onApply and then closes the sheet.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentStripCell
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentValueStrip
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun AppliedDiscountsContent(
    discounts: List<CheckoutDiscountView>,
    onDismiss: () -> Unit,
    onApply: (List<CheckoutDiscountSelection>) -> Unit,
) {
    val colors = oraSemanticColors()
    // Keyed on discounts, so a new list resets every user edit back to each item's isApplied
    // state.
    val selectedItemIds = remember(discounts) {
        mutableStateMapOf<String, Boolean>().also { map ->
            discounts.forEach { discount -> map[discount.itemId] = discount.isApplied }
        }
    }
    // Only items with more than one unit get an entry. The flag is false only when part of the
    // quantity is already applied: with quantity 5, an appliedQuantity of 2 gives false, while 0
    // or 5 gives true.
    val applyAllMap = remember(discounts) {
        mutableStateMapOf<String, Boolean>().also { map ->
            discounts.forEach { discount ->
                if (discount.quantity > 1.0) {
                    map[discount.itemId] = discount.appliedQuantity <= 0.0 ||
                        discount.appliedQuantity >= discount.quantity
                }
            }
        }
    }
    val partialQuantityMap = remember(discounts) {
        mutableStateMapOf<String, String>().also { map ->
            discounts.forEach { discount ->
                if (discount.isPartlyApplied) {
                    // toInt truncates, so an applied quantity of 2.0 is shown as "2".
                    map[discount.itemId] = discount.appliedQuantity.toInt().toString()
                }
            }
        }
    }

    // Items whose final price equals the reference price are listed as unavailable and left out of
    // the count and of Select all.
    val eligibleDiscounts = discounts.filter { it.finalPrice != it.referencePrice }
    val selectedCount = eligibleDiscounts.count { it.itemId.isSelected(selectedItemIds) }
    val allSelected = eligibleDiscounts.isNotEmpty() && selectedCount == eligibleDiscounts.size
    // Runs over every discount, but unselected items and items in all-units mode always pass, so
    // only selected partial counts can block the apply button.
    val allPartialQuantitiesAreValid = discounts.all {
        it.hasValidPartialQuantity(applyAllMap, partialQuantityMap, selectedItemIds)
    }
    // The subtotal covers every listed item, unavailable ones included.
    val subtotalBefore = discounts.sumOf { it.referencePrice * it.quantity }
    // A selected partial item whose count is blank or unparsable adds 0. Example: reference 10,
    // discounted unit 7, count "2" gives a saving of 3 × 2 = 6.
    val totalSavings = discounts
        .filter { it.itemId.isSelected(selectedItemIds) }
        .sumOf { discount -> discount.savingFor() * (discount.selectedQuantity(applyAllMap, partialQuantityMap) ?: 0.0) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SheetTitle(
            title = "Discounts",
            subtitle = "Choose which items get their set discount",
            colors = colors,
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "$selectedCount of ${eligibleDiscounts.size} ${if (eligibleDiscounts.size == 1) "item" else "items"} selected",
                color = colors.muted,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f),
            )
            // Never drawn as selected; it is disabled once every eligible item is chosen.
            // Multi-unit items go back to all units, and any partial count is dropped.
            SheetChoiceChip(
                label = "Select all",
                selected = false,
                enabled = !allSelected,
                colors = colors,
                onClick = {
                    eligibleDiscounts.forEach { discount ->
                        selectedItemIds[discount.itemId] = true
                        if (discount.quantity > 1.0) {
                            applyAllMap[discount.itemId] = true
                            partialQuantityMap.remove(discount.itemId)
                        }
                    }
                },
            )
            // Clears every item, unavailable ones included, and removes their unit choices so a
            // later reselect starts fresh.
            SheetChoiceChip(
                label = "Clear",
                selected = false,
                enabled = selectedCount > 0,
                colors = colors,
                onClick = {
                    discounts.forEach { discount ->
                        selectedItemIds[discount.itemId] = false
                        applyAllMap.remove(discount.itemId)
                        partialQuantityMap.remove(discount.itemId)
                    }
                },
            )
        }
        // weight with fill = false lets the list take only the space it needs and scroll once the
        // sheet reaches its maximum height.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            discounts.forEach { discount ->
                if (discount !in eligibleDiscounts) {
                    DiscountUnavailableRow(discount, colors)
                    // Skips the rest of this item's rendering, as continue would in a loop.
                    return@forEach
                }
                val selected = discount.itemId.isSelected(selectedItemIds)
                val discountedPrice = discount.discountedUnitPrice()
                val saving = discount.savingFor()

                DiscountChoiceRow(
                    discount = discount,
                    selected = selected,
                    discountedPrice = discountedPrice,
                    saving = saving,
                    colors = colors,
                    onToggle = {
                        val isSelected = !discount.itemId.isSelected(selectedItemIds)
                        selectedItemIds[discount.itemId] = isSelected
                        if (!isSelected) {
                            applyAllMap.remove(discount.itemId)
                            partialQuantityMap.remove(discount.itemId)
                        } else if (discount.canSplit) {
                            // A splittable item that is newly selected starts in all-units mode.
                            applyAllMap[discount.itemId] = true
                        }
                    },
                ) {
                    // A missing all-units entry counts as all units. Switching to some units keeps
                    // an existing non-blank count, clamped to the quantity, or else starts at "1".
                    DiscountUnitsPicker(
                        quantity = discount.quantity.toInt(),
                        applyAll = applyAllMap[discount.itemId] != false,
                        partialQuantity = partialQuantityMap[discount.itemId] ?: "1",
                        colors = colors,
                        onAll = {
                            applyAllMap[discount.itemId] = true
                            partialQuantityMap.remove(discount.itemId)
                        },
                        onSome = {
                            applyAllMap[discount.itemId] = false
                            partialQuantityMap[discount.itemId] =
                                partialQuantityMap[discount.itemId]
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let { it.clampPartialQuantity(discount.quantity) }
                                    ?: "1"
                        },
                        onPartialChange = { value ->
                            partialQuantityMap[discount.itemId] = value.clampPartialQuantity(discount.quantity)
                        },
                        modifier = Modifier.padding(start = 34.dp),
                    )
                }
            }
        }
        // The After value is the subtotal minus the savings of the selected items.
        PaymentValueStrip(
            cells = listOf(
                PaymentStripCell("Before", formatCurrency(subtotalBefore), colors.text),
                PaymentStripCell("Discount", "−${formatCurrency(totalSavings)}", colors.positive),
                PaymentStripCell("After", formatCurrency(subtotalBefore - totalSavings), colors.text),
            ),
            background = colors.positiveContainer,
            colors = colors,
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enabled only when at least one item is selected and every selected partial count is
            // a whole number within range.
            SheetPrimaryButton(
                text = if (totalSavings > 0.0) {
                    "Apply to cart · −${formatCurrency(totalSavings)}"
                } else {
                    "Apply to cart"
                },
                enabled = selectedCount > 0 && allPartialQuantitiesAreValid,
                colors = colors,
                onClick = {
                    applySelections(discounts, onApply, onDismiss, selectedItemIds, applyAllMap, partialQuantityMap)
                },
            )
            SheetTextActions(colors, "Close", onDismiss = onDismiss)
        }
    }
}
/**
 * Keeps only digits. Empty input returns "" so the field can be cleared, and a number too large
 * for Int also returns "". Otherwise the value is clamped to 1..maxQuantity: "12a" with max 5
 * gives "5", and "0" gives "1".
 */
private fun String.clampPartialQuantity(maxQuantity: Double): String {
    val digits = filter { it.isDigit() }
    if (digits.isBlank()) return ""
    val quantity = digits.toIntOrNull() ?: return ""
    return quantity.coerceIn(1, maxQuantity.toInt()).toString()
}

/**
 * An id missing from the map counts as unselected.
 */
private fun String.isSelected(selectedItemIds: MutableMap<String, Boolean>): Boolean =
    selectedItemIds[this] == true

/**
 * minimumAllowedPrice takes precedence over finalPrice whenever it is set.
 */
private fun CheckoutDiscountView.discountedUnitPrice(): Double =
    minimumAllowedPrice ?: finalPrice

/**
 * Floored at zero: a reference price of 8 with a discounted unit price of 9 gives 0.
 */
private fun CheckoutDiscountView.savingFor(): Double =
    (referencePrice - discountedUnitPrice()).coerceAtLeast(0.0)

/**
 * Items that can't be split, or are in all-units mode, use their full quantity. Otherwise the
 * typed count is parsed and clamped: quantity 4 with "7" gives 4.0. The result is null when the
 * count is missing or not a number.
 */
private fun CheckoutDiscountView.selectedQuantity(
    applyAllMap: MutableMap<String, Boolean>,
    partialQuantityMap: MutableMap<String, String>,
): Double? =
    if (!canSplit || applyAllMap[itemId] == true) {
        quantity
    } else {
        partialQuantityMap[itemId]
            ?.toIntOrNull()
            ?.coerceIn(1, quantity.toInt())
            ?.toDouble()
    }

private fun CheckoutDiscountView.hasValidPartialQuantity(
    applyAllMap: MutableMap<String, Boolean>,
    partialQuantityMap: MutableMap<String, String>,
    selectedItemIds: MutableMap<String, Boolean>,
): Boolean {
    // Unselected items, items that can't be split and items in all-units mode impose no
    // constraint.
    if (!itemId.isSelected(selectedItemIds)) return true
    if (!canSplit || applyAllMap[itemId] == true) return true
    // A missing or unparsable count fails, so a blank field keeps the apply button disabled.
    val value = partialQuantityMap[itemId]?.toIntOrNull() ?: return false
    return value in 1..quantity.toInt()
}

/**
 * Unselected items and items without a usable quantity are left out. Each remaining item is sent
 * with its discounted unit price. onApply runs before onDismiss, so the caller receives the
 * selections before the sheet closes.
 */
private fun applySelections(
    discounts: List<CheckoutDiscountView>,
    onApply: (List<CheckoutDiscountSelection>) -> Unit,
    onDismiss: () -> Unit,
    selectedItemIds: MutableMap<String, Boolean>,
    applyAllMap: MutableMap<String, Boolean>,
    partialQuantityMap: MutableMap<String, String>,
) {
    onApply(
        discounts.mapNotNull { discount ->
            if (!discount.itemId.isSelected(selectedItemIds)) return@mapNotNull null
            discount.selection(
                quantity = discount.selectedQuantity(applyAllMap, partialQuantityMap) ?: return@mapNotNull null,
                unitPrice = discount.discountedUnitPrice(),
            )
        },
    )
    onDismiss()
}
