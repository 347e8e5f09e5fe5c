/*
 * Renders the top of a product form: a scrolling strip of recent-item presets and a "quick entry"
 * card with name, quantity, variant toggles, unit picker, buying and selling price, and an image
 * slot the caller supplies. Both composables read and write the fields of one shared
 * ProductFormState directly, so each edit triggers recomposition from that state. Keyboard focus
 * moves from name to quantity to buying price to selling price through focus requesters held in
 * the state. The variant checkboxes and the quantity field together keep the stock of every
 * variant draft in step with the typed quantity while "apply to all" is on.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.ui.screens.composables.inventory.models.VariantAttributeDraft
import com.garmenix.project.ui.screens.composables.inventory.unit.InventoryUnitPickerComponent
import com.garmenix.project.ui.theme.FormTokens

/**
 * Shows one chip per recent preset, and tapping a chip hands that preset to state.applyPreset,
 * which fills the form.
 */
@Composable
fun ProductFormRecentItemsSection(state: ProductFormState) {
    // With no presets the section emits nothing at all, not even the "Recent items" header.
    if (state.recentProductPresets.isEmpty()) return

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Recent items",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The chips scroll sideways instead of wrapping, and the scroll position is remembered
        // across recompositions.
        Row(
            modifier =
                Modifier
                    .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips appear in the same order as recentProductPresets.
            state.recentProductPresets.forEach { preset ->
                AssistChip(
                    onClick = { state.applyPreset(preset) },
                    label = {
                        Text(
                            text = preset.name,
                        )
                    },
                )
            }
        }
    }
}

/**
 * itemLabel prefixes the name label, fieldColors styles every text field and the unit picker,
 * onDone runs from the selling price Done key, and imageSection is drawn last inside the card.
 */
@Composable
fun ProductFormQuickEntrySection(
    state: ProductFormState,
    itemLabel: String,
    fieldColors: TextFieldColors,
    onDone: () -> Unit,
    imageSection: @Composable () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.22f),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "Quick entry",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )

            // Each keystroke passes through toTitleCase before it is stored, so state.name always
            // holds the converted text. The field shows an error only once hasError is set and the
            // name is blank.
            OutlinedTextField(
                value = state.name,
                onValueChange = { state.name = it.toTitleCase() },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(state.nameFocusRequester),
                label = {
                    Text(
                        buildAnnotatedString {
                            append("$itemLabel Name")
                            // The red asterisk marks the name as required.
                            withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) {
                                append(" *")
                            }
                        },
                    )
                },
                placeholder = { Text(text = "e.g. Red T-shirt") },
                singleLine = true,
                isError = state.hasError && state.name.isBlank(),
                leadingIcon = {
                    Icon(imageVector = Icons.Default.Inventory, contentDescription = null)
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions =
                    KeyboardActions(
                        onNext = { state.quantityFocusRequester.requestFocus() },
                    ),
                shape = FormTokens.inputShape,
                colors = fieldColors,
            )

            // In variant mode this field is labelled as the total quantity, and its Next key jumps
            // past the unit picker straight to the buying price.
            OutlinedTextField(
                value = state.quantity,
                onValueChange = { value ->
                    state.quantity = value
                    if (state.hasVariants && state.applyQuantityToAllVariants) {
                        // While both hasVariants and applyQuantityToAllVariants are on, every
                        // draft's stock is overwritten with the raw typed text. For example,
                        // typing "12" with three drafts sets all three stocks to "12" and replaces
                        // any stock entered per variant.
                        state.variantDrafts = state.variantDrafts.map { it.copy(stock = value) }
                    }
                },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(state.quantityFocusRequester),
                label = { Text(if (state.hasVariants) "Total Quantity" else "Initial Quantity") },
                placeholder = { Text(text = "e.g. 10") },
                singleLine = true,
                isError = state.hasError && state.quantity.isBlank(),
                leadingIcon = {
                    Icon(imageVector = Icons.Default.Numbers, contentDescription = null)
                },
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Next,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onNext = { state.buyingPriceFocusRequester.requestFocus() },
                    ),
                shape = FormTokens.inputShape,
                colors = fieldColors,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Turning variants on changes only the flag. Turning them off also runs the reset
                // below.
                Checkbox(
                    checked = state.hasVariants,
                    onCheckedChange = {
                        state.hasVariants = it
                        if (!it) {
                            // Turning variants off resets the form to one empty attribute draft,
                            // drops all variant drafts and clears apply-to-all.
                            state.variantAttributes = listOf(VariantAttributeDraft())
                            state.variantDrafts = emptyList()
                            state.applyQuantityToAllVariants = false
                            // A blank quantity becomes "0", so the quantity field will not show
                            // its blank-value error after leaving variant mode. A quantity that is
                            // already filled in is kept.
                            state.quantity = state.quantity.ifBlank { "0" }
                        }
                    },
                )
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Has Variants",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = "Use this for size, color, or other combinations.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The apply-to-all row exists only in variant mode. Its flag is cleared when variants
            // are turned off, so it starts unchecked the next time.
            if (state.hasVariants) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Checkbox(
                        checked = state.applyQuantityToAllVariants,
                        onCheckedChange = { isChecked ->
                            state.applyQuantityToAllVariants = isChecked
                            if (isChecked) {
                                // Checking copies the current quantity into every draft once, and
                                // the quantity field keeps them in step after that. Unchecking
                                // leaves the stocks as they are.
                                state.variantDrafts = state.variantDrafts.map { it.copy(stock = state.quantity) }
                            }
                        },
                    )
                    Text(
                        text = "Apply to all variants",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Choosing a unit moves focus to the buying price, the same target as the quantity
            // field's Next key. Unit changes go through state.updateUnit.
            InventoryUnitPickerComponent(
                selectedUnit = state.unit,
                onUnitChange = { state.updateUnit(it) },
                quantity = state.quantity,
                unitFocusRequester = state.unitFocusRequester,
                onUnitSelected = { state.buyingPriceFocusRequester.requestFocus() },
                shape = FormTokens.inputShape,
                fieldColors = fieldColors,
            )

            // When the variants' buying prices differ, the field shows priceRange over the drafts'
            // buying prices instead of state.buyingPrice, and it is disabled so that value cannot
            // be edited here. Edits otherwise go through updateBuyingPrice, not a direct
            // assignment.
            OutlinedTextField(
                value = if (state.variantBuyingPricesDiffer) state.variantDrafts.priceRange() { it.buyingPrice } else state.buyingPrice,
                onValueChange = { state.updateBuyingPrice(it) },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(state.buyingPriceFocusRequester),
                label = { Text("Buying Price (Cost)") },
                placeholder = { Text(text = "e.g. 500") },
                singleLine = true,
                enabled = !state.variantBuyingPricesDiffer,
                leadingIcon = {
                    Icon(imageVector = Icons.Default.ShoppingCart, contentDescription = null)
                },
                supportingText =
                    if (state.variantBuyingPricesDiffer) {
                        { Text(VARIANT_PRICES_DIFFER_HINT) }
                    } else {
                        // Passing null removes the supporting-text slot entirely rather than
                        // leaving an empty line.
                        null
                    },
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Next,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onNext = { state.sellingPriceFocusRequester.requestFocus() },
                    ),
                shape = FormTokens.inputShape,
                colors = fieldColors,
            )

            // Mirrors the buying price field: it shows priceRange over the drafts' selling prices
            // and is disabled while variantSellingPricesDiffer is true.
            OutlinedTextField(
                value = if (state.variantSellingPricesDiffer) state.variantDrafts.priceRange() { it.sellingPrice } else state.sellingPrice,
                onValueChange = { state.updateSellingPrice(it) },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(state.sellingPriceFocusRequester),
                label = {
                    Text(
                        buildAnnotatedString {
                            append("Selling Price")
                            // The asterisk appears only without variants, which matches isError
                            // below, because that also requires hasVariants to be false.
                            if (!state.hasVariants) {
                                withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) {
                                    append(" *")
                                }
                            }
                        },
                    )
                },
                placeholder = { Text(text = "e.g. 800") },
                singleLine = true,
                enabled = !state.variantSellingPricesDiffer,
                leadingIcon = {
                    Icon(imageVector = Icons.Default.AttachMoney, contentDescription = null)
                },
                supportingText =
                    if (state.variantSellingPricesDiffer) {
                        { Text(VARIANT_PRICES_DIFFER_HINT) }
                    } else {
                        // Without differing variant prices no hint is shown.
                        null
                    },
                isError = state.hasError && !state.hasVariants && state.sellingPrice.isBlank(),
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = if (state.showAdvancedOptions) ImeAction.Next else ImeAction.Done,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onDone = { onDone() },
                        onNext = { state.resellerPriceFocusRequester.requestFocus() },
                    ),
                shape = FormTokens.inputShape,
                colors = fieldColors,
            )

            imageSection()
        }
    }
}

/**
 * Shared hint shown under whichever price field is disabled because the variant prices differ.
 */
private const val VARIANT_PRICES_DIFFER_HINT = "Each variant has its own price below"
