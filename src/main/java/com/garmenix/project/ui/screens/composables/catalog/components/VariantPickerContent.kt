package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.catalog.displayName
import com.garmenix.project.ui.screens.catalog.isPricedForTier
import com.garmenix.project.ui.screens.catalog.resolvePriceForTier
import com.garmenix.project.ui.screens.catalog.variantCartKey
import com.garmenix.project.ui.screens.composables.catalog.components.utils.pickerLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors

/** Selection key used for a product without attributes, where the chip row picks the variant directly. */
private const val FLAT_KEY = "_flat"

/**
 * The variant picker for a [parent]: option chips per attribute narrow the priced variants until one
 * variant matches, then its quantity can be set and added to the order.
 *
 * Owns the in-progress selections and the not-yet-added quantity. A variant already in the cart is
 * adjusted in place through [onQuantityChanged]; adding a new one writes the cart entry and closes.
 *
 * @param parent The product being picked from.
 * @param cartQuantities Existing cart entries keyed by [variantCartKey], for the on-hand readout and "Done".
 * @param attributeTypes Store catalog (order + authored value order); falls back to the product's own keys.
 * @param priceTier The store's pricing tier.
 * @param onQuantityChanged Sets a variant's cart quantity (0 removes it).
 * @param onDismiss Closes the picker sheet.
 * @param initialSelections Option values already chosen, so a picker can reopen on state the product is in.
 */
@Composable
fun VariantPickerContent(
    parent: ProductDomain,
    cartQuantities: Map<String, Double>,
    attributeTypes: List<VariantAttributeTypeDomain>,
    priceTier: PriceTier,
    onQuantityChanged: (ProductVariantDomain, Double) -> Unit,
    onDismiss: () -> Unit,
    initialSelections: Map<String, String> = emptyMap(),
) {
    val colors = oraSemanticColors()

    // Variants priced for this store's tier; the rest can't be added, so they must never render as
    // an option, or the chips would offer combos nobody can buy.
    val pricedVariants = remember(parent.id, parent.variants, priceTier) {
        parent.variants.filter { it.isPricedForTier(priceTier, parent) }
    }

    // Option keys in the catalog's selector order, then keys the product uses that the catalog
    // doesn't know.
    val attributeKeys = remember(pricedVariants, attributeTypes) {
        val present = pricedVariants.flatMap { it.attributes.keys }.distinct()
        // sortedBy is stable, so equal selectorOrder keeps catalog order. Catalog names no priced
        // variant uses are dropped.
        val ordered = attributeTypes.sortedBy { it.selectorOrder }.map { it.name }.filter { it in present }
        // Keys the catalog doesn't define keep the order they were first seen across the priced
        // variants.
        ordered + present.filterNot { it in ordered }
    }

    // In-progress choices, seeded from initialSelections and reset only when the product changes.
    val selections = remember(parent.id) { mutableStateOf(initialSelections) }
    // Requires at least one key, because all() on an empty list is true. The attribute-free case
    // is resolved separately through FLAT_KEY.
    val allAnswered = attributeKeys.isNotEmpty() && attributeKeys.all { it in selections.value }
    // A flat (attribute-free) product resolves from the single flat chip instead, so there is no
    // combination to match — that chip IS the variant choice.
    val matched: ProductVariantDomain? = when {
        // Only the flat chip's stored variant id resolves here. Seeded selections without FLAT_KEY
        // leave this null until a chip is tapped.
        attributeKeys.isEmpty() -> pricedVariants.firstOrNull { it.id == selections.value[FLAT_KEY] }
        allAnswered -> pricedVariants.firstOrNull { v -> attributeKeys.all { k -> v.attributes[k] == selections.value[k] } }
        else -> null
    }
    // Tells when some variants are left out for lacking a price on this tier.
    val hiddenNote = if (pricedVariants.size < parent.variants.size)
        " · ${pricedVariants.size} of ${parent.variants.size} priced" else ""

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SheetTitle(
            title = parent.name.toTitleCase(),
            subtitle = "Pick an option to add to the order$hiddenNote",
            colors = colors,
        )

        // With no priced variants there are also no attribute keys, so this check has to run
        // before the flat and attribute branches.
        if (pricedVariants.isEmpty()) {
            // Nothing can be added on this tier.
            SheetNote(
                text = "No variants are priced for ${priceTier.displayName()} yet.",
                containerColor = colors.accentContainer,
                textColor = colors.text,
            )
            SheetTextActions(colors = colors, dismissLabel = "Close", onDismiss = onDismiss)
        } else {
            if (attributeKeys.isEmpty()) {
                // Attribute-free product: the chips ARE the variants.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    pricedVariants.forEach { variant ->
                        val placed = cartQuantities[variantCartKey(parent.id, variant.id)] ?: 0.0
                        // On-hand minus what is already in the cart, floored at 0: stock 5 with 7
                        // placed shows 0, not −2.
                        val stock = Quantity.round(variant.currentStock - placed).coerceAtLeast(0.0)
                        VariantOptionChip(
                            label = variant.pickerLabel(),
                            stock = stock,
                            inCart = placed,
                            selected = selections.value[FLAT_KEY] == variant.id,
                            compact = false,
                            colors = colors,
                            // A flat pick replaces the whole selection.
                            onClick = { selections.value = mapOf(FLAT_KEY to variant.id) },
                        )
                    }
                }
            } else {
                // Each section filters against the other keys' choices, so one pick narrows every
                // other section's chips.
                attributeKeys.forEach { key ->
                    val options = optionsFor(attributeTypes, pricedVariants, selections, key).map { (value, candidates) ->
                        val placed = candidates.sumOf { cartQuantities[variantCartKey(parent.id, it.id)] ?: 0.0 }
                        // A chip's readout pools every candidate carrying that value. Two variants
                        // with stock 3 and 4 and 2 already in the cart show 5. It is floored at 0,
                        // so carting past stock never shows a negative figure.
                        val stock = Quantity.round(candidates.sumOf { it.currentStock } - placed).coerceAtLeast(0.0)
                        VariantOptionUi(value = value, stock = stock, inCart = placed)
                    }
                    VariantAttributeSection(
                        name = key,
                        options = options,
                        selectedValue = selections.value[key],
                        colors = colors,
                        onSelect = { selectValue(pricedVariants, selections, key, it) },
                    )
                }
            }

            if (matched == null) {
                // This is empty both for a flat product and when every key is answered but no
                // priced variant has that exact combination (for example stale initialSelections).
                // Either case falls back to the generic prompt.
                val waiting = attributeKeys.filterNot { it in selections.value }.map { it.lowercase() }
                val prompt = if (waiting.isEmpty()) "Choose an option to see its price"
                else "Choose ${waiting.joinToString(" and ")} to see the price"
                Text(prompt, color = colors.muted, fontSize = 13.sp, lineHeight = 17.sp)
                SheetTextActions(colors = colors, dismissLabel = "Close", onDismiss = onDismiss)
            } else {
                val placed = cartQuantities[variantCartKey(parent.id, matched.id)] ?: 0.0
                val price = resolvePriceForTier(parent, matched, priceTier)
                // Uses raw currentStock, not stock minus what is in the cart, so an already-carted
                // variant with stock left still counts as in stock.
                val inStock = matched.currentStock > 0
                // The quantity being entered: the in-cart number once the variant has been added (so
                // − walks it down), otherwise the not-yet-added count.
                val pendingQty = remember(matched.id) { mutableStateOf(1) }
                // Once the variant is in the cart, the shown number tracks the cart, and
                // pendingQty is ignored until the line is removed.
                val displayQty = if (placed > 0) placed else pendingQty.value.toDouble()
                // More can be added only while stock exceeds the shown quantity.
                val canAdd = matched.currentStock > displayQty
                // An out-of-stock variant always shows 0, whatever the cart or pending count
                // holds.
                VariantSelectionSummary(
                    label = matched.pickerLabel(),
                    sku = matched.sku,
                    price = price,
                    quantity = if (inStock) displayQty else 0.0,
                    canAdd = canAdd,
                    colors = colors,
                    // − walks a logged qty down one at a time; at the floor it removes the line.
                    onDecrement = {
                        if (placed > 0) onQuantityChanged(matched, (placed - 1).coerceAtLeast(0.0))
                        else pendingQty.value = (pendingQty.value - 1).coerceAtLeast(1)
                    },
                    // One unit at a time.
                    onIncrement = {
                        if (placed > 0) onQuantityChanged(matched, placed + 1)
                        else pendingQty.value += 1
                    },
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A carted variant gets "Done" instead of an add button, so tapping never adds
                    // the pending count on top of the cart quantity.
                    if (placed > 0) {
                        // Already in the order — adjust via − / +.
                        SheetPrimaryButton(
                            text = "Done · ${formatQuantity(placed)} in order",
                            enabled = true,
                            colors = colors,
                            onClick = onDismiss,
                        )
                    } else {
                        // The total is the unit price times the pending count, e.g. 2.5 × 3 = 7.5
                        // before formatCurrency.
                        val label = if (inStock) "Add ${pendingQty.value} to order · ${formatCurrency(price * pendingQty.value)}" else "Out of stock"
                        // The cart entry is written before the sheet closes, and only on this tap.
                        // Stepping − / + beforehand changes only pendingQty, whose floor is 1.
                        SheetPrimaryButton(
                            text = label,
                            enabled = inStock,
                            colors = colors,
                            onClick = {
                                onQuantityChanged(matched, pendingQty.value.toDouble())
                                onDismiss()
                            },
                        )
                        // Secondary close action.
                        SheetTextActions(colors = colors, dismissLabel = "Close", onDismiss = onDismiss)
                    }
                }
            }
        }
    }
}

/**
 * Variants consistent with every selection EXCEPT [key]'s, so [key]'s options hide only what the rest
 * already excluded.
 */
private fun candidatesFor(
    pricedVariants: List<ProductVariantDomain>,
    selections: MutableState<Map<String, String>>,
    key: String,
): List<ProductVariantDomain> {
    // The key's own current value is dropped from the filter, so with color=Red and size=L chosen,
    // the size chips list every size that exists in Red, not only L.
    val others = selections.value.filterKeys { it != key }
    return pricedVariants.filter { v -> others.all { (k, value) -> v.attributes[k] == value } }
}

/**
 * [key]'s options — the values its compatible variants carry — as (value, variants) pairs, authored
 * order first, then values the catalog doesn't list. [key]'s own selection is excluded from the
 * candidate filter, so another value of [key] stays selectable.
 */
private fun optionsFor(
    attributeTypes: List<VariantAttributeTypeDomain>,
    pricedVariants: List<ProductVariantDomain>,
    selections: MutableState<Map<String, String>>,
    key: String,
): List<Pair<String, List<ProductVariantDomain>>> {
    val candidates = candidatesFor(pricedVariants, selections, key)
    val present = candidates.mapNotNull { it.attributes[key] }.distinct()
    // A key absent from the catalog has no authored order, so its values keep first-seen order
    // among the candidates.
    val authored = attributeTypes.firstOrNull { it.name == key }?.values ?: emptyList()
    val ordered = authored.filter { it in present } + present.filterNot { it in authored }
    // Each value carries the candidates holding it, which the caller sums for the stock and
    // in-cart readouts.
    return ordered.map { value -> value to candidates.filter { it.attributes[key] == value } }
}

/** Set [key]=[value]; if that leaves no variant to resolve, the selection restarts from this choice alone. */
private fun selectValue(
    pricedVariants: List<ProductVariantDomain>,
    selections: MutableState<Map<String, String>>,
    key: String,
    value: String,
) {
    val next = selections.value + (key to value)
    // The merged choice is kept only if some priced variant still carries every chosen value;
    // otherwise the selection restarts as this one choice. With {size=L} and no priced Red in L,
    // picking color=Red leaves {color=Red}, not a dead end.
    val resolvable = pricedVariants.any { v -> next.all { (k, chosen) -> v.attributes[k] == chosen } }
    selections.value = if (resolvable) next else mapOf(key to value)
}
