/*
 * Runs a till over the open order. A submitted barcode goes to resolveBarcodeScan, and the outcome
 * either adds the product through the product or selling-unit callback or sets an error line under
 * the field. The visible lines, their count buttons and the total all come from computeTillLines.
 * Every count change goes through setCount, which chooses between the unit, remove and update
 * callbacks, so new counts appear only once the caller passes new inputs back in.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.BarcodeScanOutcome
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.TillLine
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.computeTillLines
import com.garmenix.project.ui.screens.composables.catalog.supermarket.utils.resolveBarcodeScan

/**
 * The supermarket till: a barcode field (a scanner types the code and ends it with Enter), the
 * lines of the open order with − / + / remove, the total and the payment button.
 */
@Composable
fun SupermarketTableCatalog(
    products: List<ProductDomain>,
    currentOrder: OrderDomain?,
    productItemQuantities: Map<String, Double>,
    onQuantityUpdate: (ProductDomain, Double) -> Unit,
    onProductAdd: (ProductDomain, Double) -> Unit,
    onProductRemove: (ProductDomain) -> Unit,
    printerStatusButton: @Composable () -> Unit,
    onCheckout: () -> Unit,
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>>,
    onSellingUnitSelected: (ProductDomain, ProductSellingUnitDomain, Double) -> Unit,
) {
    // Holds the text of the barcode field. It is cleared after each non-blank submit and by the
    // clear icon.
    var barcode by remember { mutableStateOf("") }
    // Holds the error line from the last scan, or null when there is none. A successful scan
    // clears it, but clearing the field by hand leaves it showing.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on all four inputs, so a change to any of them rebuilds the lines, while other
    // recompositions reuse the ones already built.
    val tillLines = remember(currentOrder, products, productItemQuantities, sellingUnitsByProduct) {
        computeTillLines(currentOrder, products, productItemQuantities, sellingUnitsByProduct)
    }
    // A line sold in a unit is set through the unit, any other through the product.
    val setCount = { line: TillLine, count: Double ->
        val unit = line.sellingUnit
        when {
            // A line sold in a unit always goes to onSellingUnitSelected, even with a count of
            // zero or below, so whether it leaves the order is up to that callback.
            unit != null -> onSellingUnitSelected(line.product, unit, count)
            // For example, pressing − on a line of 1 gives 0.0 and removes the product, and a line
            // of 0.5 gives -0.5, which is removed too.
            count <= 0.0 -> onProductRemove(line.product)
            else -> onQuantityUpdate(line.product, count)
        }
    }
    // A blank field does nothing and is not cleared. Otherwise the code is resolved against the
    // products, the current order, the quantities and the selling units.
    val submit = {
        if (barcode.isNotBlank()) {
            when (val outcome = resolveBarcodeScan(barcode, products, currentOrder, productItemQuantities, sellingUnitsByProduct)) {
                is BarcodeScanOutcome.Added -> {
                    val unit = outcome.sellingUnit
                    if (unit != null) onSellingUnitSelected(outcome.product, unit, outcome.newQuantity)
                    else onProductAdd(outcome.product, outcome.newQuantity)
                    message = null
                }
                is BarcodeScanOutcome.InsufficientStock ->
                    message = "Only ${formatQuantity(outcome.availableQuantity)} of ${outcome.product.name} left"
                is BarcodeScanOutcome.NotFound -> message = "No product with barcode ${outcome.barcode.trim()}"
            }
            // Clearing the field after every outcome, found or not, leaves it empty for the next
            // scan.
            barcode = ""
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The Done action runs submit, so a code is resolved only when it is sent, not as each
            // character arrives.
            OutlinedTextField(
                value = barcode,
                onValueChange = { barcode = it },
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = `ComposableSingletons$ActiveBarcodeCardKt`.`lambda$_773039907`,
                leadingIcon = `ComposableSingletons$ActiveBarcodeCardKt`.`lambda$459091388`,
                trailingIcon = if (barcode.isEmpty()) null else {
                    { IconButton(onClick = { barcode = "" }, content = `ComposableSingletons$ActiveBarcodeCardKt`.`lambda$_1614220990`) }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
            printerStatusButton()
        }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        // With no lines, a placeholder row takes the list's weighted space, so the total and the
        // button stay at the bottom either way.
        if (tillLines.isEmpty()) {
            Row(modifier = Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.CenterVertically) {
                `ComposableSingletons$SupermarketTableCatalogKt`.`lambda$556883851`()
                Text("Scan a product to start the sale", style = MaterialTheme.typography.bodyLarge)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying each row on line.key keeps its identity when counts change or other lines
                // are removed.
                items(tillLines, key = { it.key }) { line ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(line.name, fontWeight = FontWeight.SemiBold)
                                // For example, a line of 3 at 2.50 shows "= 7.50". The same
                                // product of count and unit price is summed again for the total
                                // below.
                                Text("${formatQuantity(line.count)} × ${formatCurrency(line.unitPrice)} = ${formatCurrency(line.count * line.unitPrice)}")
                                // Extra content appears once the count reaches maxCount, the same
                                // point at which + is disabled.
                                if (line.count >= line.maxCount) `ComposableSingletons$OrderItemCardKt`.`lambda$1767041375`()
                            }
                            // − has no lower bound here; setCount decides what happens at zero or
                            // below.
                            IconButton(onClick = { setCount(line, line.count - 1) }, content = `ComposableSingletons$OrderItemCardKt`.`lambda$_1738804776`)
                            IconButton(
                                onClick = { setCount(line, line.count + 1) },
                                enabled = line.count < line.maxCount,
                                content = `ComposableSingletons$OrderItemCardKt`.`lambda$_1203297471`,
                            )
                            // Remove sends a count of 0.0 through setCount, so a line sold in a
                            // unit is cleared through its unit callback and any other line through
                            // onProductRemove.
                            IconButton(onClick = { setCount(line, 0.0) }, content = `ComposableSingletons$OrderItemCardKt`.`lambda$_887531757`)
                        }
                    }
                }
            }
        }
        // Sums count × unitPrice over all lines. For example, 2 × 1.50 + 1 × 3.00 = 6.00, and the
        // total is 0 when there are no lines.
        Text(
            "Total ${formatCurrency(tillLines.sumOf { it.count * it.unitPrice })}",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // Disabled while there are no lines, so checkout cannot start on an empty sale.
        Button(
            onClick = onCheckout,
            enabled = tillLines.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            content = `ComposableSingletons$SupermarketTableCatalogKt`.`lambda$_697578064`,
        )
    }
}
