/*
 * Renders the pricing block of an inventory form: four single-line price fields in two rows,
 * inside a SectionCard under a "Pricing" SectionHeader. State is hoisted, so each field shows the
 * string the caller passes in and sends every edit back through its matching callback. The caller
 * owns storage, parsing and validation. Keyboard flow runs buying, selling, wholesale, reseller,
 * with Next on the first three and Done on the last, which triggers onSubmit.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.theme.FormTokens

/**
 * Prices stay raw strings rather than numbers, so partial input such as "12." or an empty field
 * can be shown as typed; nothing here converts or checks them.
 */
@Composable
fun PricingSection(
    buyingPrice: String,
    onBuyingPriceChange: (String) -> Unit,
    sellingPrice: String,
    onSellingPriceChange: (String) -> Unit,
    wholesalePrice: String,
    onWholesalePriceChange: (String) -> Unit,
    resellerPrice: String,
    onResellerPriceChange: (String) -> Unit,
    onSubmit: () -> Unit
) {
    SectionCard {
        SectionHeader(
            icon = Icons.Default.MonetizationOn,
            iconTint = MaterialTheme.colorScheme.tertiary,
            title = "Pricing"
        )
        // Modifier.weight is only available in RowScope; giving both fields 1f splits the width
        // left after the 12dp gap equally between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // KeyboardType.Decimal only chooses the soft keyboard layout and does not filter
            // input, so the callback can still receive non-numeric or pasted text.
            OutlinedTextField(
                value = buyingPrice,
                onValueChange = onBuyingPriceChange,
                modifier = Modifier.weight(1f),
                label = { Text("Buying Price") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                colors = FormTokens.fieldColors()
            )
            OutlinedTextField(
                value = sellingPrice,
                onValueChange = onSellingPriceChange,
                modifier = Modifier.weight(1f),
                label = { Text("Selling Price") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                colors = FormTokens.fieldColors()
            )
        }
        // Uses the same layout as the first row, so the wholesale and reseller fields line up
        // under buying and selling.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = wholesalePrice,
                onValueChange = onWholesalePriceChange,
                modifier = Modifier.weight(1f),
                label = { Text("Wholesale Price") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                colors = FormTokens.fieldColors()
            )
            // This is the last field in the keyboard order, so it uses Done instead of Next and
            // calls onSubmit from that key. If the fields are reordered, this action has to move
            // to the new last field.
            OutlinedTextField(
                value = resellerPrice,
                onValueChange = onResellerPriceChange,
                modifier = Modifier.weight(1f),
                label = { Text("Reseller Price") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
                singleLine = true,
                colors = FormTokens.fieldColors()
            )
        }
    }
}
