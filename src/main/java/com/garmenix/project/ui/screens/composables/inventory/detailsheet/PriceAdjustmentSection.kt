/*
 * Shows an editable price card for one inventory item, which can be a product, a raw material or
 * an expense, and reports every edit back to the caller. The caller owns all field text as strings
 * and updates it through the on-change callbacks. The only state kept here is whether the
 * wholesale and reseller fields are expanded. On each recomposition a validity flag is derived
 * from the main price text and the per-unit prices. That flag gates both the Apply button and
 * every keyboard Done action. A banner compares the typed price with the item's stored value.
 * Product-only fields appear just when the item is a ProductDomain.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.FormTokens
import com.garmenix.project.common.utils.toCurrencyString
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toPercentageString
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import kotlin.math.abs

/**
 * Every value arrives as raw text, and every change goes out through the paired callback, so this
 * composable never holds the prices itself. unitPrices is keyed by selling-unit id. A unit with no
 * entry is shown as an empty field. The default arguments let callers leave out the discount
 * policy and the selling units. The `when` expressions over item have no else branch, so as
 * expressions they compile only because these three types cover every InventoryDomain.
 */
@Composable
fun PriceAdjustmentSection(
    item: InventoryDomain,
    price: String,
    onPriceChange: (String) -> Unit,
    buyingPrice: String,
    onBuyingPriceChange: (String) -> Unit,
    wholesalePrice: String,
    onWholesalePriceChange: (String) -> Unit,
    resellerPrice: String,
    onResellerPriceChange: (String) -> Unit,
    showDiscountPolicy: Boolean = false,
    discountEnabled: Boolean = false,
    onDiscountEnabledChange: (Boolean) -> Unit = {},
    discountType: DiscountType = DiscountType.FIXED,
    onDiscountTypeChange: (DiscountType) -> Unit = {},
    minimumPrice: String = "",
    onMinimumPriceChange: (String) -> Unit = {},
    allowNegotiation: Boolean = false,
    onAllowNegotiationChange: (Boolean) -> Unit = {},
    onApply: () -> Unit,
    onCancel: () -> Unit,
    sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
    unitPrices: Map<String, String> = emptyMap(),
    onUnitPriceChange: (unitId: String, value: String) -> Unit = { _, _ -> }
) {
    // Empty or unparseable text becomes 0.0, so it fails the positive check below. For example,
    // "12.5" gives 12.5, while "" or "abc" gives 0.0.
    val basePrice = price.toDoubleOrNull() ?: 0.0
    // The price must be strictly positive, so "0" is rejected, and the selling-unit check must
    // also pass. The unit check hands the current text map to unitPricesValid. Only the main price
    // and the unit prices feed this flag. Buying, wholesale and reseller text never affects it.
    val isValid = basePrice > 0.0 && sellingUnits.unitPricesValid(unitPrices)
    // This flag is plain remember state, so it resets to collapsed whenever the section leaves
    // composition.
    var showAdvancedPricing by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.PriceChange,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    "Adjust Price",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // The stored value is interpolated as-is into the label, without the currency
            // formatting used in the change banner.
            val currentPrice = when (item) {
                is ProductDomain -> item.sellingPrice
                is RawMaterialDomain -> item.cost
                is ExpenseDomain -> item.amount
            }
            Text(
                text = "Current Price: KSh $currentPrice",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary
            )

            // The keyboard action is Next for products because more fields follow. Other item
            // types have only this field, so they get Done.
            OutlinedTextField(
                value = price,
                onValueChange = onPriceChange,
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        when (item) {
                            is ProductDomain -> "Selling Price"
                            is RawMaterialDomain -> "New Cost"
                            is ExpenseDomain -> "New Amount"
                        }
                    )
                },
                leadingIcon = { Text("KSh") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = if (item is ProductDomain) ImeAction.Next else ImeAction.Done
                ),
                // Commit only a valid change — keyboard Done and the Apply button share this
                // guard, so neither can commit an invalid price.
                keyboardActions = KeyboardActions(onDone = { if (isValid) onApply() }),
                singleLine = true,
                colors = FormTokens.fieldColors()
            )

            // Per-unit price fields appear only for a product that has at least one selling unit.
            // Other item types never see them, even if units are passed.
            if (item is ProductDomain && sellingUnits.isNotEmpty()) {
                Text(
                    "Also sold as",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold
                )
                sellingUnits.forEach { unit ->
                    val unitPrice = unitPrices[unit.id].orEmpty()
                    OutlinedTextField(
                        value = unitPrice,
                        onValueChange = { onUnitPriceChange(unit.id, it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text("Price per ${ProductUnits.singular(unit.unit)} (${ProductUnits.quantityWithUnit(unit.factor, item.unit)})")
                        },
                        leadingIcon = { Text("KSh") },
                        supportingText = if (basePrice > 0.0) {
                            {
                                Text(
                                    "At this price, ${ProductUnits.quantityWithUnit(unit.factor, item.unit)} loose is ${(basePrice * unit.factor).toKsh()}"
                                )
                            }
                        } else null,
                        isError = (Quantity.parse(unitPrice) ?: 0.0) <= 0.0,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true,
                        colors = FormTokens.fieldColors()
                    )
                }
            }

            // The buying price is edited here, but it is not part of isValid, so any text in it
            // still lets Done apply when the other prices are valid.
            if (item is ProductDomain) {
                OutlinedTextField(
                    value = buyingPrice,
                    onValueChange = onBuyingPriceChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Buying Price") },
                    leadingIcon = { Text("KSh") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { if (isValid) onApply() }),
                    singleLine = true,
                    colors = FormTokens.fieldColors()
                )
            }

            // The stored value is brought to Double so the arithmetic below compares like with
            // like.
            val currentValue = when (item) {
                is ProductDomain -> item.sellingPrice
                is RawMaterialDomain -> item.cost
                is ExpenseDomain -> item.amount.toDouble()
            }
            val newPrice = price.toDoubleOrNull() ?: 0.0

            // The banner shows only when both prices are positive and they differ. Requiring
            // currentValue > 0 keeps the division below from dividing by zero.
            if (newPrice > 0 && currentValue > 0 && newPrice != currentValue) {
                // The change is taken relative to the stored value. For example, going from 200 to
                // 250 gives (50 / 200) × 100 = 25, an increase. Going from 200 to 150 gives −25, a
                // decrease.
                val changePercent = ((newPrice - currentValue) / currentValue * 100)
                val isIncrease = changePercent > 0

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            if (isIncrease) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Column {
                            Text(
                                if (isIncrease) "Price Increase" else "Price Decrease",
                                style = MaterialTheme.typography.labelMedium
                            )
                            // A "+" is added only for increases. The KSh amount uses abs, so a
                            // drop from 200 to 150 shows KSh 50 rather than a negative number.
                            Text(
                                "${if (isIncrease) "+" else ""}${changePercent.toPercentageString()} (KSh ${abs(newPrice - currentValue).toCurrencyString()})",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }
            }

            // The toggle flips the local expanded flag, and the icon mirrors that flag.
            if (item is ProductDomain) {
                OutlinedButton(
                    onClick = { showAdvancedPricing = !showAdvancedPricing },
                    modifier = Modifier.fillMaxWidth(),
                    border = sheetOutlineBorder()
                ) {
                    Icon(
                        if (showAdvancedPricing) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = null
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Wholesale & Reseller Pricing")
                }
                // Both fields are marked optional and do not feed isValid. Only the reseller
                // field's Done can trigger apply, and it goes through the same guard.
                if (showAdvancedPricing) {
                    Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedTextField(
                            value = wholesalePrice,
                            onValueChange = onWholesalePriceChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Wholesale Price") },
                            placeholder = { Text("Optional") },
                            leadingIcon = { Text("KSh") },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                                imeAction = ImeAction.Next
                            ),
                            singleLine = true,
                            colors = FormTokens.fieldColors()
                        )
                        // As the last field in the expanded block, this one ends with Done instead
                        // of Next.
                        OutlinedTextField(
                            value = resellerPrice,
                            onValueChange = onResellerPriceChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Reseller Price") },
                            placeholder = { Text("Optional") },
                            leadingIcon = { Text("KSh") },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = { if (isValid) onApply() }),
                            singleLine = true,
                            colors = FormTokens.fieldColors()
                        )
                    }
                }
            }

            // The discount policy appears only when the caller asks for it. All of its values and
            // callbacks pass straight through, so its state lives with the caller too.
            if (showDiscountPolicy) {
                DiscountPolicySection(
                    enabled = discountEnabled,
                    onEnabledChange = onDiscountEnabledChange,
                    discountType = discountType,
                    onDiscountTypeChange = onDiscountTypeChange,
                    minimumPrice = minimumPrice,
                    onMinimumPriceChange = onMinimumPriceChange,
                    allowNegotiation = allowNegotiation,
                    onAllowNegotiationChange = onAllowNegotiationChange
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is always enabled and just calls back. Any clearing of the edited text is
                // left to the caller.
                OutlinedButton(
                    onClick = { onCancel() },
                    modifier = Modifier.Companion.weight(1f),
                    border = sheetOutlineBorder()
                ) {
                    Text("Cancel")
                }

                // Disabling the button with isValid matches the guard on the keyboard Done
                // actions, so both routes can apply only the same valid input.
                Button(
                    onClick = onApply,
                    modifier = Modifier.Companion.weight(1f),
                    enabled = isValid,
                ) {
                    Text("Apply")
                }
            }
        }
    }
}
