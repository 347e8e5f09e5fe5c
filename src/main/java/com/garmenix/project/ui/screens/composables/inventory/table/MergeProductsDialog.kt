/*
 * Runs a two-step Compose dialog for merging products: step 1 picks the parent and builds variant
 * drafts from attribute rows, and step 2 previews the parsed variants before calling onConfirm.
 * All state lives in remembered Compose state inside the one composable, and most of it is keyed
 * on products, so a new products list resets the parent choice, attribute rows, variant drafts and
 * bulk stock text. Edits replace attributeDrafts, and a LaunchedEffect turns that list into
 * variantDrafts through generateVariants. Choosing another parent rewrites every variant's prices.
 * Fields hold raw strings, which parsedVariants converts to numbers only for the preview and the
 * confirm call.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toVariantValuesInput
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import kotlin.uuid.Uuid

// Merges several products into one parent product whose variants are generated from
// attribute names and comma-separated values, then previews the result before confirming.

private val attributeNameExamples = listOf("Color", "Size", "Flavor", "Material", "Length")
/**
 * Placeholders for each attribute row are picked by row index modulo list size, so the sixth row
 * shows the first example again. Both lists have five entries, so a row's name and values
 * placeholders stay paired.
 */
private val attributeValuesExamples = listOf("Black, White, Red", "38, 39, 40", "Mint, Vanilla, Chocolate", "Cotton, Polyester", "Short, Medium, Long")

/**
 * Nothing is written until the Merge button on step 2 calls onConfirm. The dialog does not change
 * its own state or close after that call, and dismissing from step 1 only calls onDismiss.
 */
@Composable
fun MergeProductsDialog(
    products: List<ProductDomain>,
    onDismiss: () -> Unit,
    onConfirm: (parentId: String, variants: List<MergeVariantInput>) -> Unit,
) {
    // step is not keyed on products, so a new products list keeps the current step while the
    // drafts behind it are reset.
    var step by remember { mutableStateOf(1) }
    // Defaults to the product with the highest currentStock; on a tie maxByOrNull keeps the first
    // one in list order. An empty list gives an empty id, which matches no product, so parent is
    // null.
    var parentId by remember(products) { mutableStateOf(products.maxByOrNull { it.currentStock }?.id ?: products.firstOrNull()?.id ?: "") }
    // Looked up again on every recomposition, so parent always follows the current parentId.
    val parent = products.find { it.id == parentId }
    // Starts with one blank row keyed by a random UUID, and the remove button never leaves the
    // list empty.
    var attributeDrafts by remember(products) {
        mutableStateOf(listOf(MergeAttributeDraft(key = Uuid.random().toString())))
    }
    var variantDrafts by remember(products) { mutableStateOf<List<MergeVariantDraft>>(emptyList()) }
    // Kept only as the text shown in the bulk field; variant stocks change only when it parses as
    // an integer.
    var bulkStock by remember(products) { mutableStateOf("") }

    // One colour set shared by every text field in the dialog.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.18f),
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline,
    )

    // Rebuilds variantDrafts as the cartesian product of all usable attribute rows. Each
    // combination is a map from attribute name to one value. Rows with a blank name or no values
    // are skipped. If two rows share a name, the later row's value overwrites the earlier one in
    // each map. For example, Color "Red" and Color "Blue" give only {Color=Blue}.
    fun generateVariants() {
        val attrsList = attributeDrafts.mapNotNull { draft ->
            val name = draft.name.trim()
            // "Red, , Blue " gives [Red, Blue]. Repeated values are kept here, and the identical
            // combinations they yield are dropped below.
            val values = draft.valuesText.split(",").map { it.trim() }.filter { it.isNotBlank() }
            if (name.isBlank() || values.isEmpty()) null else name to values
        }
        // With no usable row the variant list empties, which hides the variant section and
        // disables the Next button.
        if (attrsList.isEmpty()) {
            variantDrafts = emptyList()
            return
        }
        // Every combination of one value per attribute.
        var combos: List<Map<String, String>> = listOf(emptyMap())
        // Example: Color "Black, White" and Size "38, 39" grow the list from one empty map to two
        // maps, then to four: Black/38, Black/39, White/38 and White/39.
        attrsList.forEach { (name, values) ->
            combos = combos.flatMap { base -> values.map { value -> base + (name to value) } }
        }
        // Each new variant starts with the parent's full stock, not a share of it. With a parent
        // stock of 12 and three combinations, each draft starts at "12".
        val parentStockString = formatQuantity(parent?.currentStock ?: 0.0)
        // Preserve any stock/buying/selling already edited on an existing variant rather than
        // wiping the user's input every time the attribute names/values change.
        val existing = variantDrafts.associateBy { it.attributes }
        variantDrafts = combos.distinct().map {
            existing[it] ?: MergeVariantDraft(
                attributes = it,
                stock = parentStockString,
                buyingPrice = parent?.buyingPrice?.toString() ?: "",
                sellingPrice = parent?.sellingPrice?.toString() ?: "",
            )
        }
    }

    // Runs after any change to attributeDrafts, including every keystroke in an attribute field.
    // This means variantDrafts is updated one frame after the change that triggered it.
    LaunchedEffect(attributeDrafts) { generateVariants() }
    // When the parent changes, every existing variant gets the new parent's buying and selling
    // prices. Prices typed per variant are overwritten, while stock values are left alone.
    LaunchedEffect(parentId) {
        val p = parent ?: return@LaunchedEffect
        if (variantDrafts.isNotEmpty()) {
            variantDrafts = variantDrafts.map { it.copy(buyingPrice = p.buyingPrice.toString(), sellingPrice = p.sellingPrice.toString()) }
        }
    }

    // Converts the string drafts at the moment of the call. Stock that Quantity.parse rejects
    // becomes 0.0. A price that does not parse falls back to the parent's price, or to 0.0 without
    // a parent. For example, a buying price of "abc" with a parent buying price of 250.0 gives
    // 250.0.
    fun parsedVariants(): List<MergeVariantInput> = variantDrafts.map { draft ->
        MergeVariantInput(
            attributes = draft.attributes,
            stock = Quantity.parse(draft.stock) ?: 0.0,
            buyingPrice = draft.buyingPrice.toDoubleOrNull() ?: parent?.buyingPrice ?: 0.0,
            sellingPrice = draft.sellingPrice.toDoubleOrNull() ?: parent?.sellingPrice ?: 0.0,
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (step == 1) "Merge ${products.size} products" else "Preview merge") },
        text = {
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Step 1 holds both the parent choice and the variant editor. Step 2 only reads
                // the state that step 1 built.
                if (step == 1) {
                    Text(
                        "Choose the product that should become the parent. The others are absorbed into it and removed from the list.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    products.forEach { product ->
                        val selected = product.id == parentId
                        // Tapping the card or its radio button both set parentId, which triggers
                        // the price reset in the parentId effect.
                        Surface(
                            onClick = { parentId = product.id },
                            shape = RoundedCornerShape(10.dp),
                            color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Row(
                                modifier = Modifier.padding(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                RadioButton(selected = selected, onClick = { parentId = product.id })
                                Column {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        Text(product.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                                        if (selected) {
                                            Text("Becomes parent", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                    Text(
                                        "Stock ${formatQuantity(product.currentStock)} · ${toKsh(product.sellingPrice)}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }

                    HorizontalDivider()
                    Text("Variants", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Define what makes each variant different, then generate them — same as adding variants to a new product.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Rows are drawn by index but updated by their stable key, so an edit reaches
                    // the right row even when rows before it have been removed.
                    attributeDrafts.forEachIndexed { index, draft ->
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = draft.name,
                                onValueChange = { value -> attributeDrafts = attributeDrafts.map { if (it.key == draft.key) it.copy(name = value) else it } },
                                label = { Text("Attribute") },
                                placeholder = { Text(attributeNameExamples[index % attributeNameExamples.size]) },
                                modifier = Modifier.weight(0.9f),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                                colors = fieldColors,
                            )
                            // Raw input goes through toVariantValuesInput before it is stored, so
                            // the field shows the transformed text rather than exactly what was
                            // typed.
                            OutlinedTextField(
                                value = draft.valuesText,
                                onValueChange = { value -> attributeDrafts = attributeDrafts.map { if (it.key == draft.key) it.copy(valuesText = toVariantValuesInput(value)) else it } },
                                label = { Text("Values") },
                                placeholder = { Text(attributeValuesExamples[index % attributeValuesExamples.size]) },
                                modifier = Modifier.weight(1.4f),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                colors = fieldColors,
                            )
                            // Removing the last row replaces it with a fresh blank row, so at
                            // least one attribute row is always shown.
                            IconButton(onClick = {
                                val remaining = attributeDrafts.filter { it.key != draft.key }
                                attributeDrafts = remaining.ifEmpty { listOf(MergeAttributeDraft(key = Uuid.random().toString())) }
                            }) {
                                Icon(Icons.Default.Close, contentDescription = "Remove attribute")
                            }
                        }
                    }
                    // A new blank row produces no combinations until both its name and its values
                    // are filled in.
                    OutlinedButton(onClick = {
                        attributeDrafts = attributeDrafts + MergeAttributeDraft(key = Uuid.random().toString())
                    }) {
                        Icon(Icons.Default.Add, contentDescription = "Add attribute")
                        Text("  Add attribute")
                    }

                    // The bulk field appears only once variants exist.
                    if (variantDrafts.isNotEmpty()) {
                        OutlinedTextField(
                            value = bulkStock,
                            onValueChange = { value ->
                                bulkStock = value
                                val parsed = value.toIntOrNull()
                                if (parsed != null) {
                                    // "5" sets every variant's stock to "5". Text like "5.5" or an
                                    // empty field leaves the per-variant stocks unchanged while
                                    // the field still shows what was typed.
                                    variantDrafts = variantDrafts.map { it.copy(stock = value) }
                                }
                            },
                            label = { Text("Set stock for all variants") },
                            placeholder = { Text("Stock per variant") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            colors = fieldColors,
                        )
                        Text("Generated Variants", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                        // Each edit replaces the draft at its list index using the draft captured
                        // during this composition. Regeneration keeps that draft's values as long
                        // as its attribute map stays the same.
                        variantDrafts.forEachIndexed { index, draft ->
                            Surface(
                                shape = RoundedCornerShape(10.dp),
                                color = MaterialTheme.colorScheme.surfaceContainerLow,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // The label is built from the map's entries in order, for
                                    // example "Color: Black / Size: 38".
                                    Text(
                                        draft.attributes.entries.joinToString(" / ") { "${it.key}: ${it.value}" },
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                        OutlinedTextField(
                                            value = draft.stock,
                                            onValueChange = { variantDrafts = variantDrafts.toMutableList().also { l -> l[index] = draft.copy(stock = it) } },
                                            label = { Text("Stock") },
                                            modifier = Modifier.weight(1f),
                                            singleLine = true,
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                                            colors = fieldColors,
                                        )
                                        OutlinedTextField(
                                            value = draft.buyingPrice,
                                            onValueChange = { variantDrafts = variantDrafts.toMutableList().also { l -> l[index] = draft.copy(buyingPrice = it) } },
                                            label = { Text("Buying") },
                                            modifier = Modifier.weight(1f),
                                            singleLine = true,
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                                            colors = fieldColors,
                                        )
                                        OutlinedTextField(
                                            value = draft.sellingPrice,
                                            onValueChange = { variantDrafts = variantDrafts.toMutableList().also { l -> l[index] = draft.copy(sellingPrice = it) } },
                                            label = { Text("Selling") },
                                            modifier = Modifier.weight(1f),
                                            singleLine = true,
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                                            colors = fieldColors,
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The preview is parsed again on every recomposition, using the same
                    // conversion that Merge sends to onConfirm.
                    val finalParsed = parsedVariants()
                    // Sums the parsed per-variant stocks. Three variants that each kept the
                    // parent's default stock of 12 show a total of 36.
                    val totalStock = finalParsed.sumOf { it.stock }
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text("${parent?.name} · ${variantDrafts.size} variants", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "Total stock ${formatQuantity(totalStock)}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Each preview line lists only the attribute values, in map order,
                            // together with the parsed stock and selling price.
                            finalParsed.forEach { variant ->
                                Text(
                                    "• ${variant.attributes.values.joinToString(" / ")}: ${formatQuantity(variant.stock)} in stock · ${toKsh(variant.sellingPrice)}",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.4f),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The count leaves out the parent. Merging three products reads "The 2
                        // other products", and merging two reads "The 1 other product".
                        Text(
                            "The ${products.size - 1} other product${if (products.size > 2) "s" else ""} will be marked inactive, not deleted — any past orders referencing them still show up correctly. Their old stock doesn't carry over automatically; double-check the amounts above.",
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(10.dp),
                        )
                    }
                }
            }
        },
        confirmButton = {
            if (step == 1) {
                // Next is disabled until at least one variant exists, so step 2 is never reached
                // with an empty list.
                Button(onClick = { step = 2 }, enabled = variantDrafts.isNotEmpty()) { Text("Next: preview") }
            } else {
                // Parses the drafts again at click time rather than reusing the preview's list, so
                // both follow the same fallback rules.
                Button(onClick = { onConfirm(parentId, parsedVariants()) }) { Text("Merge") }
            }
        },
        dismissButton = {
            OutlinedButton(onClick = { if (step == 1) onDismiss() else step = 1 }) {
                // From step 2 this button goes back to step 1 and keeps all drafts. From step 1 it
                // dismisses the dialog.
                Text(if (step == 1) "Cancel" else "Back")
            }
        },
    )
}
