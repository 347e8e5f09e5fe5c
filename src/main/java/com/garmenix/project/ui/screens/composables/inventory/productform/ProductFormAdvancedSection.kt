/*
 * Shows the advanced part of the product form as one column of inputs. Each input reads from and
 * writes straight back to the shared ProductFormState, so typing or picking an option changes that
 * object directly. The only local state is whether the costing-method menu is open. Keyboard focus
 * moves through focus requesters stored in the state, from reseller price to wholesale price, then
 * reorder level, then barcode. For pharmacies it continues to pack size, lot number and expiry;
 * for other business types the barcode's Done key calls onDone.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.DiscountPolicySection
import com.garmenix.project.ui.screens.composables.inventory.unit.SellingUnitsSection
import com.garmenix.project.ui.theme.FormTokens

/**
 * fieldColors is applied only to the three pharmacy fields. onDone runs from the Done key of
 * whichever field ends the focus chain for this business type.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProductFormAdvancedSection(
    state: ProductFormState,
    businessType: BusinessType,
    fieldColors: TextFieldColors,
    onDone: () -> Unit,
) {
    // remember keeps the open flag across recompositions but not outside this composition, and the
    // menu always starts closed.
    var expandedCostingMethod by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The typed text is stored as it is; nothing here parses or validates it. The Decimal
        // keyboard type only chooses the on-screen keyboard and does not block other characters.
        OutlinedTextField(
            value = state.resellerPrice,
            onValueChange = { state.resellerPrice = it },
            label = { Text("Reseller price (wholesale to dealer) *") },
            leadingIcon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(state.resellerPriceFocusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { state.wholesalePriceFocusRequester.requestFocus() }),
            singleLine = true,
        )
        // onNext goes straight to reorder level and skips the selling-units section, whose
        // requester-free fields may be absent.
        OutlinedTextField(
            value = state.wholesalePrice,
            onValueChange = { state.wholesalePrice = it },
            label = { Text("Wholesale price (bulk buyers) *") },
            leadingIcon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(state.wholesalePriceFocusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { state.reorderLevelFocusRequester.requestFocus() }),
            singleLine = true,
        )
        // Shown only for products without variants. While hidden, unitDrafts keeps its last value
        // because nothing here clears it.
        if (!state.hasVariants) {
            SellingUnitsSection(
                baseUnit = state.unit,
                state = state.unitDrafts,
                onStateChange = { state.unitDrafts = it },
                showErrors = state.showUnitErrors,
            )
        }
        // Its Next action targets the barcode field, skipping the costing dropdown and
        // description, which have no focus requesters.
        OutlinedTextField(
            value = state.reorderLevel,
            onValueChange = { state.reorderLevel = it },
            label = { Text("Reorder Level (Optional)") },
            leadingIcon = { Icon(Icons.Default.Warning, contentDescription = null) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(state.reorderLevelFocusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { state.barcodeFocusRequester.requestFocus() }),
            singleLine = true,
        )
        // onExpandedChange flips the local flag instead of using the value the box passes in, so
        // each tap on the anchor toggles the menu.
        ExposedDropdownMenuBox(
            expanded = expandedCostingMethod,
            onExpandedChange = { expandedCostingMethod = !expandedCostingMethod },
        ) {
            // The enum's name is shown as plain text and edits are ignored. The PrimaryNotEditable
            // anchor makes a tap open the menu rather than bring up a keyboard.
            OutlinedTextField(
                value = state.selectedCostingMethod.name,
                onValueChange = {},
                readOnly = true,
                label = { Text("Costing method") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedCostingMethod) },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            )
            // Dismissing the menu, for example with an outside tap, only closes it and leaves the
            // selection unchanged.
            OraExposedDropdownMenu(
                expandedCostingMethod,
                { expandedCostingMethod = false },
            ) {
                // Lists every CostingMethod entry in declaration order, and marks as selected the
                // one equal to the current state value.
                CostingMethod.entries.forEach { method ->
                    MenuOptionItem(
                        method.name,
                        method == state.selectedCostingMethod,
                        {
                            // The choice is written to state first, then the menu closes, so the
                            // anchor shows the new name on the next recomposition.
                            state.selectedCostingMethod = method
                            expandedCostingMethod = false
                        },
                    )
                }
            }
        }
        // Multi-line and outside the focus chain: it has no imeAction and no requester, so the
        // keyboard's default action applies.
        OutlinedTextField(
            value = state.description,
            onValueChange = { state.description = it },
            label = { Text("Description") },
            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the field fill whatever width the optional Scan button leaves.
            OutlinedTextField(
                value = state.barcode,
                onValueChange = { state.barcode = it },
                label = { Text("Barcode") },
                placeholder = { Text("Scan or enter barcode") },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(state.barcodeFocusRequester),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = if (businessType == BusinessType.Pharmacy) ImeAction.Next else ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onDone() },
                    onNext = { state.packSizeFocusRequester.requestFocus() },
                ),
                singleLine = true,
            )
            // If scanning is unsupported, the barcode can only be typed.
            if (supportsBarcodeScanning) {
                // The click only raises showBarcodeScanner in state. Opening a scanner and filling
                // in the barcode depend on whatever reads that flag.
                OutlinedButton(
                    onClick = { state.showBarcodeScanner = true },
                    modifier = Modifier.height(56.dp),
                ) {
                    Text("Scan")
                }
            }
        }
        // The next three fields exist only for pharmacies, which is why the barcode field only
        // moves focus here for that business type.
        if (businessType == BusinessType.Pharmacy) {
            // Only the pack size field gets the custom shape. The lot and expiry fields keep the
            // default shape but share fieldColors.
            val inputShape = FormTokens.inputShape
            OutlinedTextField(
                value = state.packSize,
                onValueChange = { state.packSize = it },
                label = { Text("Pack Size *") },
                placeholder = { Text("e.g. 10") },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(state.packSizeFocusRequester),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { state.lotNumberFocusRequester.requestFocus() }),
                singleLine = true,
                shape = inputShape,
                colors = fieldColors,
            )
            // No keyboard type is set, so letters and symbols are allowed, as lot codes like the
            // placeholder need.
            OutlinedTextField(
                value = state.initialLotNumber,
                onValueChange = { state.initialLotNumber = it },
                label = { Text("Lot / Batch number") },
                placeholder = { Text("e.g. LOT-001") },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(state.lotNumberFocusRequester),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { state.expiryFocusRequester.requestFocus() }),
                singleLine = true,
                colors = fieldColors,
            )
            // The value is kept as raw text, like the other inputs. No numeric keyboard type is
            // set even though the label asks for days.
            OutlinedTextField(
                value = state.initialExpiresIn,
                onValueChange = { state.initialExpiresIn = it },
                label = { Text("Expires in (days)") },
                placeholder = { Text("e.g. 365") },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(state.expiryFocusRequester),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onDone() }),
                singleLine = true,
                colors = fieldColors,
            )
        }
        // Always shown, whatever the business type or variants. Each of its four value and
        // callback pairs writes back into the matching state property.
        DiscountPolicySection(
            enabled = state.enableDiscount,
            onEnabledChange = { state.enableDiscount = it },
            discountType = state.discountType,
            onDiscountTypeChange = { state.discountType = it },
            minimumPrice = state.minimumPrice,
            onMinimumPriceChange = { state.minimumPrice = it },
            allowNegotiation = state.allowNegotiation,
            onAllowNegotiationChange = { state.allowNegotiation = it },
        )
    }
}
