/*
 * Shows an edit form for a service-type product: its icon, name, pricing mode, suggested price
 * and, for variable pricing, a minimum price. Each field lives in local Compose state seeded from
 * the given product. Every recomposition derives the parsed prices and a changed-or-not flag from
 * that state. Saving copies the product with the edited values, dispatches an update action to the
 * screen model and then navigates back. A delete icon opens a confirm dialog that dispatches a
 * delete action and also navigates back, so both paths end by leaving the screen.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.theme.FormTokens
import com.garmenix.project.ui.theme.oraMonoFontFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller supplies the coroutine scope used for saving. It also supplies the navigation
 * callback that runs after a save, after a confirmed delete, and from the back and discard
 * buttons.
 */
@Composable
fun ServiceEditContent(
    product: ProductDomain,
    productScreenModel: ProductScreenModel,
    scope: CoroutineScope,
    onNavigateBack: () -> Unit,
) {
    // Keying on product.id re-seeds the field from the new product if a different product is
    // passed in; without the key, the old product's edits would stay on screen.
    var name by remember(product.id) { mutableStateOf(product.name) }
    var icon by remember(product.id) { mutableStateOf(product.icon ?: "") }
    var pricingType by remember(product.id) { mutableStateOf(product.servicePricingType) }
    // Prices are held as raw text so the user can type partial values such as "12." without the
    // field rejecting them; parsing happens only when deriving values below.
    var suggestedPriceText by remember(product.id) { mutableStateOf(product.sellingPrice.toString()) }
    // A null stored minimum becomes an empty field, and an empty field parses back to null, so an
    // untouched empty field round-trips unchanged.
    var minimumPriceText by remember(product.id) { mutableStateOf(product.serviceMinimumPrice?.toString() ?: "") }
    // Not keyed on product.id, so this flag and the dialog flag below keep their values if the
    // product changes while the screen is shown.
    var isSaving by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Text that does not parse, such as "" or "12,5", falls back to the stored price. Such input
    // therefore neither counts as a change nor overwrites the price on save.
    val suggestedPrice = suggestedPriceText.toDoubleOrNull() ?: product.sellingPrice
    // Unlike the suggested price, unparseable or empty text gives null here, so clearing the field
    // under variable pricing saves no minimum.
    val minimumPrice = minimumPriceText.toDoubleOrNull()
    // The minimum price only counts when the pricing is variable.
    val hasChanges = name.trim() != product.name.trim() ||
        icon != (product.icon ?: "") ||
        pricingType != product.servicePricingType ||
        suggestedPrice != product.sellingPrice ||
        (if (pricingType == ServicePricingType.VARIABLE) minimumPrice else null) != product.serviceMinimumPrice

    // Both the Save button and the keyboard Done actions call this. The guard repeats the button's
    // enabled check because the Done actions bypass the button; pressing Done with nothing changed
    // does nothing.
    val saveChanges: () -> Unit = {
        if (hasChanges && name.isNotBlank() && !isSaving) {
            // The update runs inside the caller's scope rather than in the click handler, so the
            // flag changes and the navigation happen within the coroutine.
            scope.launch {
                // Setting this disables both bottom buttons. It also makes the guard above reject
                // further saves once this coroutine has started.
                isSaving = true
                // Name and icon are trimmed here, matching the trimmed comparison in hasChanges,
                // and a blank icon is stored as null. The minimum is dropped for fixed pricing.
                // For example, switching a service with minimum 50.0 to Fixed saves null.
                val updated = product.copy(
                    name = name.trim(),
                    icon = icon.trim().takeIf { it.isNotBlank() },
                    sellingPrice = suggestedPrice,
                    servicePricingType = pricingType,
                    serviceMinimumPrice = if (pricingType == ServicePricingType.VARIABLE) minimumPrice else null,
                    lastUpdated = OraClock.now(),
                )
                // The whole edited copy is sent with a fixed update type and reason text. What the
                // screen model does with it depends on its handling of UpdateInventoryItem.
                productScreenModel.onAction(
                    ProductAction.UpdateInventoryItem(
                        item = updated,
                        updateType = UpdateType.PRODUCT_MODIFIED,
                        reason = "Updated service details",
                    ),
                )
                // Reset only after onAction returns; whether the update itself has completed by
                // then depends on how onAction is implemented.
                isSaving = false
                // Navigation always follows a save attempt, so the form never stays open to show
                // the saved state.
                onNavigateBack()
            }
        }
    }

    // The name field's Next action moves focus here, to the price field.
    val priceFocusRequester = remember { FocusRequester() }
    // Attached only to the minimum price field, which exists only under variable pricing. The
    // price field's Next action, which targets this requester, is likewise offered only in that
    // mode.
    val minimumFocusRequester = remember { FocusRequester() }

    // The dialog is composed only while the flag is set; the top bar's delete icon sets it and
    // either dialog button clears it.
    if (showDeleteDialog) {
        // On confirm, the delete action carries both the product id and its business id. The
        // dialog is then closed and the screen left in the same order as after a save.
        OraConfirmDialog(
            title = "Delete service",
            message = "Delete \"${product.name}\"? This cannot be undone.",
            confirmLabel = "Delete",
            onConfirm = {
                productScreenModel.onAction(ProductAction.DeleteProductItem(product.id, product.businessId))
                showDeleteDialog = false
                onNavigateBack()
            },
            onDismiss = { showDeleteDialog = false },
            destructive = true,
        )
    }

    // The top bar title shows the stored product name rather than the edited one, so it does not
    // change while typing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = product.name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    BackButton(onNavigateBack)
                },
                actions = {
                    IconButton(onClick = { showDeleteDialog = true }) {
                        // This is the only entry point to the delete confirmation.
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete service",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        bottomBar = {
            Surface(
                tonalElevation = 3.dp,
                shadowElevation = 8.dp,
            ) {
                // Buttons are pushed to the end of the bar, Discard first and Save last.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Discard leaves without dispatching any action. It is disabled while a save
                    // is running so the user cannot leave mid-save through it.
                    OutlinedButton(
                        onClick = onNavigateBack,
                        enabled = !isSaving,
                    ) {
                        Text("Discard changes")
                    }
                    Spacer(modifier = Modifier.size(12.dp))
                    // The enabled condition is the same one checked inside saveChanges, so a blank
                    // name or unchanged form greys the button out.
                    Button(
                        onClick = saveChanges,
                        enabled = hasChanges && name.isNotBlank() && !isSaving,
                    ) {
                        Text("Save Changes")
                    }
                }
            }
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // This card holds the icon and description fields side by side.
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = "Service details",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The icon field accepts at most four characters as counted by
                        // String.take, which counts UTF-16 units; a single emoji can use two of
                        // them.
                        BasicTextField(
                            value = icon,
                            onValueChange = { icon = it.take(4) },
                            modifier = Modifier
                                .size(90.dp)
                                .padding(top = 8.dp),
                            textStyle = MaterialTheme.typography.displaySmall.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                            ),
                            singleLine = true,
                            decorationBox = { inner ->
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The placeholder emoji appears only while the icon text is
                                    // blank. It is drawn under the text field content, not stored,
                                    // so saving a blank icon still yields null.
                                    if (icon.isBlank()) {
                                        Text(
                                            text = "🧰",
                                            style = MaterialTheme.typography.displaySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    // The actual editable text must be drawn inside the decoration
                                    // box or the field would show no input.
                                    inner()
                                }
                            },
                        )
                        // Edits the product name. A blank or whitespace-only value keeps saving
                        // disabled, and trimming means trailing spaces alone, e.g. "Haircut "
                        // versus "Haircut", do not count as a change.
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            label = { Text("Description") },
                            singleLine = true,
                            colors = FormTokens.fieldColors(),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            keyboardActions = KeyboardActions(
                                onNext = { priceFocusRequester.requestFocus() },
                            ),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // This card holds the pricing mode chips, the price fields and a hint text that all
            // depend on pricingType.
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = "Pricing",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The chips form a single choice: each click sets pricingType, and
                        // selection is derived from it. Switching modes keeps whatever text is in
                        // the minimum field, and it is reused if Variable is chosen again.
                        FilterChip(
                            selected = pricingType == ServicePricingType.FIXED,
                            onClick = { pricingType = ServicePricingType.FIXED },
                            label = { Text("Fixed") },
                        )
                        FilterChip(
                            selected = pricingType == ServicePricingType.VARIABLE,
                            onClick = { pricingType = ServicePricingType.VARIABLE },
                            label = { Text("Minimum price") },
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The label reads "Suggested price" or "Price" depending on the mode, but
                        // the value is always saved as sellingPrice.
                        OutlinedTextField(
                            value = suggestedPriceText,
                            onValueChange = { suggestedPriceText = it },
                            label = {
                                Text(
                                    if (pricingType == ServicePricingType.VARIABLE) {
                                        "Suggested price"
                                    } else {
                                        "Price"
                                    },
                                )
                            },
                            suffix = {
                                Text(
                                    "/ Svc",
                                    style = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                                )
                            },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                            singleLine = true,
                            colors = FormTokens.fieldColors(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                                imeAction = if (pricingType == ServicePricingType.VARIABLE) {
                                    // In variable mode there is a second field, so the keyboard
                                    // moves on to the minimum price instead of submitting.
                                    ImeAction.Next
                                } else {
                                    // In fixed mode this is the last field, so Done submits
                                    // through saveChanges with its guard.
                                    ImeAction.Done
                                },
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = { minimumFocusRequester.requestFocus() },
                                onDone = { saveChanges() },
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(priceFocusRequester),
                        )
                        // The minimum field is removed from composition in fixed mode, and its
                        // value is ignored then by both hasChanges and saving.
                        if (pricingType == ServicePricingType.VARIABLE) {
                            // Done on the minimum field submits the form the same way as Done on
                            // the price field in fixed mode. Nothing here checks that the minimum
                            // is below the suggested price.
                            OutlinedTextField(
                                value = minimumPriceText,
                                onValueChange = { minimumPriceText = it },
                                label = { Text("Minimum price") },
                                suffix = {
                                    Text(
                                        "/ Svc",
                                        style = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                                    )
                                },
                                textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                                singleLine = true,
                                colors = FormTokens.fieldColors(),
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Decimal,
                                    imeAction = ImeAction.Done,
                                ),
                                keyboardActions = KeyboardActions(onDone = { saveChanges() }),
                                modifier = Modifier
                                    .weight(1f)
                                    .focusRequester(minimumFocusRequester),
                            )
                        }
                    }

                    // The hint text switches with the pricing mode and only explains the mode to
                    // the user; this screen does not enforce any of the behaviour it describes.
                    Text(
                        text = if (pricingType == ServicePricingType.VARIABLE) {
                            "The suggested price is editable at checkout. Minimum price is enforced for cashiers."
                        } else {
                            "Customers are always charged this price."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}
