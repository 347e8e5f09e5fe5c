/*
 * Renders the variant part of a product form: editable attribute rows (a name plus a values
 * field), a way into a library sheet of saved attribute types, and one card per generated variant
 * for stock and prices. All data lives in ProductFormState. The composable reads variantAttributes
 * and variantDrafts, and writes back either by assigning a whole new attribute list or by calling
 * updateVariantDraft and removeVariantDraft. Each new variantAttributes value restarts a keyed
 * LaunchedEffect that calls generateVariantDrafts, so the variant cards follow attribute edits.
 * Saved types are requested through onLoadSavedTypes once hasVariants is true, and FocusRequesters
 * chain the keyboard's Next action from attribute fields into the variant fields.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.common.utils.toVariantValuesInput
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.ui.screens.composables.inventory.models.VariantAttributeDraft
import com.garmenix.project.ui.screens.composables.inventory.models.VariantDraft

/**
 * Rows pick a name hint by index modulo the list size, so with five examples the sixth row (index
 * 5) wraps back to "Color".
 */
private val ATTRIBUTE_NAME_PLACEHOLDER_EXAMPLES = listOf("Color", "Size", "Flavor", "Material", "Length")
/**
 * Indexed the same way as the name examples and with the same count, so row i shows a matching
 * pair such as "Size" with "38, 39, 40".
 */
private val ATTRIBUTE_VALUES_PLACEHOLDER_EXAMPLES = listOf(
    "Black, White, Red",
    "38, 39, 40",
    "Mint, Vanilla, Chocolate",
    "Cotton, Polyester",
    "Short, Medium, Long"
)

@Composable
fun ProductFormVariantsSection(
    state: ProductFormState,
    savedTypes: List<VariantAttributeTypeDomain>,
    fieldColors: TextFieldColors,
    onLoadSavedTypes: () -> Unit,
    onDone: () -> Unit
) {
    // Held with remember, so the sheet flag resets to hidden whenever this composable leaves
    // composition.
    var showAttrLibrary by remember { mutableStateOf(false) }

    // Keyed on hasVariants, so it runs on first composition and on every change, but loads only
    // while the flag is true; switching false to true again triggers another load.
    LaunchedEffect(state.hasVariants) { if (state.hasVariants) onLoadSavedTypes() }
    // Regenerate the variant combinations whenever the attribute list changes
    LaunchedEffect(state.variantAttributes) { state.generateVariantDrafts() }

    // The sheet exists only while the flag is set, and each of its callbacks clears the flag so
    // the sheet closes after any choice.
    if (showAttrLibrary) {
        // onApply turns the chosen values into one text field, for example ["Black", "Red"]
        // becomes "Black, Red", then either replaces a row with the same name (ignoring case) or
        // appends a new one.
        VariantAttributeLibrarySheet(
            savedTypes = savedTypes,
            fieldColors = fieldColors,
            onDismiss = { showAttrLibrary = false },
            onAddCustom = {
                state.variantAttributes = state.variantAttributes + VariantAttributeDraft()
                showAttrLibrary = false
            },
            onApply = { type, values ->
                val selected = VariantAttributeDraft(type.name, values.joinToString(", "))
                val exists = state.variantAttributes.any { it.name.equals(type.name, true) }
                state.variantAttributes = if (exists) {
                    // An existing row is replaced in place, keeping its position and any other
                    // rows untouched.
                    state.variantAttributes.map {
                        if (it.name.equals(type.name, true)) selected else it
                    }
                } else {
                    // Blank-named rows, such as the empty row left after removing the last
                    // attribute, are dropped before appending, so applying "Color" to [""] gives
                    // just [Color].
                    state.variantAttributes.filter { it.name.isNotBlank() } + selected
                }
                state.generateVariantDrafts()
                showAttrLibrary = false
            }
        )
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Variant Attributes",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary
            )
            // The Library button appears only once saved types are non-empty, which may happen
            // after onLoadSavedTypes completes rather than on first composition.
            if (savedTypes.isNotEmpty()) {
                TextButton(
                    onClick = { showAttrLibrary = true },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) {
                    Text(
                        "Library",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

        // Read once per composition; the focus lists below are sized from this snapshot so indices
        // line up with the cards drawn from it.
        val variantDrafts = state.variantDrafts
        // One (name, values) focus pair per attribute row
        val attributeFocusRequesters = remember(state.variantAttributes.size) {
            // Keyed only on the row count, so renaming rows keeps the same requesters, while
            // adding or removing a row rebuilds all of them.
            List(state.variantAttributes.size) { FocusRequester() to FocusRequester() }
        }
        // Stock, buying price and selling price focus per generated variant
        val variantFocusRequesters = remember(variantDrafts.size) {
            // Per variant, index 0 is stock, 1 is buying price and 2 is selling price; rebuilt
            // only when the number of drafts changes.
            List(variantDrafts.size) { List(3) { FocusRequester() } }
        }

        // Each edit copies the list, replaces index i and assigns the copy, so state receives a
        // new list instance and the generation effect runs again.
        state.variantAttributes.forEachIndexed { i, attr ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The typed name goes through toTitleCase before it is stored, so the field shows
                // the converted text rather than the raw keystrokes.
                OutlinedTextField(
                    value = attr.name,
                    onValueChange = { n ->
                        val u = state.variantAttributes.toMutableList()
                        u[i] = attr.copy(name = n.toTitleCase())
                        state.variantAttributes = u
                    },
                    modifier = Modifier
                        .weight(.9f)
                        .focusRequester(attributeFocusRequesters[i].first),
                    singleLine = true,
                    label = { Text("Attribute") },
                    placeholder = { Text(ATTRIBUTE_NAME_PLACEHOLDER_EXAMPLES[i % ATTRIBUTE_NAME_PLACEHOLDER_EXAMPLES.size]) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { attributeFocusRequesters[i].second.requestFocus() }),
                    colors = fieldColors
                )
                // Values text is passed through toVariantValuesInput before storage; the wider
                // weight (1.4 against 0.9) gives this field more room than the name.
                OutlinedTextField(
                    value = attr.valuesText,
                    onValueChange = { n ->
                        val u = state.variantAttributes.toMutableList()
                        u[i] = attr.copy(valuesText = n.toVariantValuesInput())
                        state.variantAttributes = u
                    },
                    modifier = Modifier
                        .weight(1.4f)
                        .focusRequester(attributeFocusRequesters[i].second),
                    singleLine = true,
                    label = { Text("Values") },
                    placeholder = { Text(ATTRIBUTE_VALUES_PLACEHOLDER_EXAMPLES[i % ATTRIBUTE_VALUES_PLACEHOLDER_EXAMPLES.size]) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(
                        onNext = {
                            val nextAttrField = attributeFocusRequesters.getOrNull(i + 1)?.first
                            if (nextAttrField != null) {
                                // Next on a values field moves to the following row's name field
                                // when one exists.
                                nextAttrField.requestFocus()
                            } else {
                                // On the last row, Next jumps to the first variant's stock field;
                                // with no generated variants the list is empty and nothing gets
                                // focus.
                                variantFocusRequesters.firstOrNull()?.first()?.requestFocus()
                            }
                        }
                    ),
                    colors = fieldColors
                )
                // A removal never leaves the list empty: removing the only row swaps in one blank
                // VariantAttributeDraft.
                IconButton(
                    onClick = {
                        val u = state.variantAttributes.toMutableList()
                        u.removeAt(i)
                        state.variantAttributes = u.ifEmpty { listOf(VariantAttributeDraft()) }
                    }
                ) {
                    Icon(
                        Icons.Outlined.Remove,
                        null,
                        tint = MaterialTheme.colorScheme.error,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }

        // With saved types, this opens the library, whose onAddCustom still appends a blank row;
        // without them, it appends a blank row directly.
        OutlinedButton(
            onClick = {
                if (savedTypes.isNotEmpty()) showAttrLibrary = true
                else state.variantAttributes = state.variantAttributes + VariantAttributeDraft()
            }
        ) {
            Icon(Icons.Outlined.Tune, null, Modifier.size(16.dp).padding(end = 4.dp))
            Text("Add Attribute")
        }

        // The whole generated section is skipped when no drafts exist, for example while every
        // attribute row is still blank.
        if (variantDrafts.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    "Generated Variants",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                // The index is what update and remove address, and each field writes a copy of the
                // draft captured in this composition with one property changed.
                variantDrafts.forEachIndexed { index, draft ->
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(.18f)
                    ) {
                        Column(
                            Modifier.fillMaxWidth().padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The title joins the attribute entries in map order, so
                                // {Color=Black, Size=38} reads "Color: Black / Size: 38".
                                Text(
                                    draft.attributes.entries.joinToString(" / ") { "${it.key}: ${it.value}" },
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                // Removes by position; later drafts shift down, and the focus list
                                // is rebuilt because its key (the draft count) changes.
                                IconButton(
                                    onClick = { state.removeVariantDraft(index) },
                                    modifier = Modifier.size(32.dp)
                                ) {
                                    Icon(
                                        Icons.Outlined.Delete,
                                        null,
                                        tint = MaterialTheme.colorScheme.error,
                                        modifier = Modifier.size(18.dp)
                                    )
                                }
                            }
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // KeyboardType.Decimal only chooses the keyboard; the text is
                                // stored exactly as typed, with no parsing here.
                                OutlinedTextField(
                                    value      = draft.stock,
                                    onValueChange = { n ->
                                        state.updateVariantDraft(index, draft.copy(stock = n))
                                    },
                                    modifier   = Modifier.weight(.7f).focusRequester(variantFocusRequesters[index][0]),
                                    label      = { Text("Stock") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Decimal,
                                        imeAction = ImeAction.Next
                                    ),
                                    keyboardActions = KeyboardActions(
                                        onNext = { variantFocusRequesters[index][1].requestFocus() }
                                    ),
                                    colors     = fieldColors
                                )
                                // Next moves focus to the selling price field (index 2) of the
                                // same card.
                                OutlinedTextField(
                                    value      = draft.buyingPrice,
                                    onValueChange = { n ->
                                        state.updateVariantDraft(index, draft.copy(buyingPrice = n))
                                    },
                                    modifier   = Modifier.weight(1f).focusRequester(variantFocusRequesters[index][1]),
                                    label      = { Text("Buying Price") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Decimal,
                                        imeAction = ImeAction.Next
                                    ),
                                    keyboardActions = KeyboardActions(
                                        onNext = { variantFocusRequesters[index][2].requestFocus() }
                                    ),
                                    colors     = fieldColors
                                )
                                // The error outline shows only after state.hasError is set, and
                                // then only for drafts that isVariantMissingSellingPrice flags, so
                                // untouched fields are not marked before a submit attempt.
                                OutlinedTextField(
                                    value      = draft.sellingPrice,
                                    onValueChange = { n ->
                                        state.updateVariantDraft(index, draft.copy(sellingPrice = n))
                                    },
                                    modifier   = Modifier.weight(1f).focusRequester(variantFocusRequesters[index][2]),
                                    label      = { Text("Selling Price") },
                                    singleLine = true,
                                    isError    = state.hasError && state.isVariantMissingSellingPrice(draft),
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Decimal,
                                        imeAction = if (index < variantDrafts.lastIndex) {
                                            // Every card except the last shows Next; with three
                                            // drafts, lastIndex is 2, so indices 0 and 1 get Next
                                            // and index 2 gets Done.
                                            ImeAction.Next
                                        } else {
                                            // Done appears only on the last card and calls onDone,
                                            // which keeps the index + 1 jump in onNext within
                                            // bounds because Next is never offered there.
                                            ImeAction.Done
                                        }
                                    ),
                                    keyboardActions = KeyboardActions(
                                        onDone = {
                                            onDone()
                                        },
                                        onNext = {
                                            variantFocusRequesters[index + 1][0].requestFocus()
                                        }
                                    ),
                                    colors     = fieldColors
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
