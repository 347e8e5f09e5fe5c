/*
 * Renders a bottom-sheet editor for one customer's regular order, drawn entirely from a
 * RegularOrderEditorUiState and reporting every tap or keystroke as a RegularOrderEditorAction.
 * The main sheet lays out the items list, an inline product picker or its "+ Add item" button,
 * frequency chips, due-action options, and the Save and Remove buttons. The items section and the
 * picker are private helpers that receive the same onAction sink, so all changes go through
 * whoever owns the state. No state is kept here beyond scroll positions and the sheet state, so
 * the sheet only changes after the caller feeds back an updated state.
 */
package com.garmenix.project.ui.screens.customers.regular

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.storesettings.returns.ReturnPolicyModeOption
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The regular-order editor sheet. Stateless: the caller supplies [state] and the
 * [onAction] intent sink. Nothing is shown while there is no customer.
 *
 * The picker mounts inline. The Save button is disabled until there is at least
 * one item and while saving.
 */
@Composable
fun RegularOrderEditorSheet(
    state: RegularOrderEditorUiState,
    onAction: (RegularOrderEditorAction) -> Unit,
) {
    val colors = oraSemanticColors()
    // The colors are read before this early return, but nothing else is: with a null customer the
    // function exits before ModalBottomSheet, so no sheet and no Dismiss handler exist for that
    // composition.
    val customer = state.customer ?: return

    // Swiping down or tapping the scrim only sends Dismiss, so the caller decides when the sheet
    // goes away. skipPartiallyExpanded opens the sheet straight to full height instead of stopping
    // halfway.
    ModalBottomSheet(
        onDismissRequest = { onAction(RegularOrderEditorAction.Dismiss) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.card,
    ) {
        // Navigation-bar and IME insets are applied on this outer Box, so when the keyboard opens
        // for the picker search, the scrolling column shrinks and stays above it.
        Box(
            modifier = Modifier
                .navigationBarsPadding()
                .imePadding(),
        ) {
            // The whole body scrolls as one column, so a long items list or an open picker pushes
            // the Save button down instead of clipping it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SheetTitle(
                    title = "Regular order",
                    subtitle = "What ${customer.fullName} usually orders. Change anything before saving.",
                    colors = colors,
                )

                RegularOrderItemsSection(items = state.items, onAction = onAction)

                // The picker and the "+ Add item" button take the same slot and are never shown
                // together. The button opens the picker through SetPickerOpen(true), and the
                // picker's own Done button sends SetPickerOpen(false).
                if (state.isPickerOpen) {
                    RegularOrderProductPickerComponent(state = state, onAction = onAction)
                } else {
                    TextButton(onClick = { onAction(RegularOrderEditorAction.SetPickerOpen(true)) }) {
                        Text(
                            text = "+ Add item",
                            color = colors.accent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                SheetSectionLabel(text = "How often?", colors = colors)
                // The chips scroll sideways, so frequency labels that don't fit the sheet width
                // stay reachable instead of wrapping.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One chip is drawn per enum entry, in declaration order. The chip equal to
                    // state.frequency gets the accent fill, a 1.5dp accent border and accent text,
                    // while the others keep the card colors and a 1dp border.
                    RegularOrderFrequency.entries.forEach { frequency ->
                        val on = state.frequency == frequency
                        Surface(
                            onClick = { onAction(RegularOrderEditorAction.SetFrequency(frequency)) },
                            modifier = Modifier.height(40.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = if (on) colors.accentContainer else colors.card,
                            border = BorderStroke(
                                width = if (on) 1.5.dp else 1.dp,
                                color = if (on) colors.accent else colors.cardBorder,
                            ),
                        ) {
                            Box(
                                modifier = Modifier.padding(horizontal = 14.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = frequency.label,
                                    color = if (on) colors.accent else colors.text,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }

                // The due-action choice is only offered when a repeating frequency is picked.
                // Hiding it sends no action, so state.dueAction stays whatever the state already
                // holds.
                if (state.frequency != RegularOrderFrequency.NONE) {
                    SheetSectionLabel(text = "When it's due", colors = colors)
                    // This reuses the return-settings option row as a radio-style choice.
                    // Selection comes purely from comparing state.dueAction, so at most one of the
                    // two rows shows as selected.
                    ReturnPolicyModeOption(
                        title = "Remind me",
                        description = "Shows on the Dashboard so you can start it.",
                        selected = state.dueAction == RegularOrderDueAction.REMIND,
                        colors = colors,
                        onClick = { onAction(RegularOrderEditorAction.SetDueAction(RegularOrderDueAction.REMIND)) },
                    )
                    ReturnPolicyModeOption(
                        title = "Start the order for me",
                        description = "The order is waiting in Catalog, ready to check out.",
                        selected = state.dueAction == RegularOrderDueAction.CREATE,
                        colors = colors,
                        onClick = { onAction(RegularOrderEditorAction.SetDueAction(RegularOrderDueAction.CREATE)) },
                    )
                }

                Text(
                    text = "Prices are taken from your catalog when the order starts.",
                    color = colors.muted,
                    fontSize = 12.sp,
                )

                // For example, with two items and isSaving false the button is enabled and reads
                // "Save regular order". Once the caller sets isSaving, it reads "Saving…" and is
                // disabled, so a second tap cannot send another Save. With zero items it is
                // disabled regardless.
                SheetPrimaryButton(
                    text = if (state.isSaving) "Saving…" else "Save regular order",
                    enabled = state.items.isNotEmpty() && !state.isSaving,
                    colors = colors,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onAction(RegularOrderEditorAction.Save) },
                )

                // Remove is offered only when state.existing is non-null, meaning there is a
                // stored regular order to delete.
                if (state.existing != null) {
                    TextButton(
                        onClick = { onAction(RegularOrderEditorAction.Remove) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            text = "Remove regular order",
                            color = colors.negative,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

/** The wrap-to-content items list; each row has a label and a − qty + stepper. */
@Composable
private fun RegularOrderItemsSection(
    items: List<RegularOrderItemDomain>,
    onAction: (RegularOrderEditorAction) -> Unit,
) {
    val colors = oraSemanticColors()
    // The list is a plain Column inside the outer scrolling column, so every row is composed
    // rather than lazily loaded.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column {
            // The hint is the only content when the list is empty, because the forEachIndexed
            // below then draws nothing.
            if (items.isEmpty()) {
                Text(
                    text = "No items yet. Add what they usually buy.",
                    color = colors.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(14.dp),
                )
            }
            items.forEachIndexed { index, item ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    // When soldUnit is set, the unit text comes from ProductUnits.label with a
                    // fixed quantity of 2, whatever item.count is. For example, a name plus unit
                    // gives "name · unitLabel". A null soldUnit leaves just the name.
                    val label = item.soldUnit?.let { unit ->
                        "${item.name} · ${ProductUnits.label(quantity = 2, unit = unit)}"
                    } ?: item.name
                    Text(
                        text = label,
                        color = colors.text,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // The new count is computed here without any clamp. For example, a count of 1
                    // sends SetQuantity(item, 0), and the action handler decides whether that
                    // removes the row or is refused.
                    RegularOrderStepperButton(
                        symbol = "−",
                        description = "Fewer ${label}",
                        onClick = { onAction(RegularOrderEditorAction.SetQuantity(item, item.count - 1)) },
                    )
                    // The fixed 28dp width keeps the two stepper buttons in the same place on
                    // every row, whatever the formatted quantity's length.
                    Text(
                        text = formatQuantity(item.count),
                        color = colors.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.width(28.dp),
                    )
                    // Like the minus button, this sends item.count + 1 and leaves any upper limit
                    // to the action handler.
                    RegularOrderStepperButton(
                        symbol = "+",
                        description = "More ${label}",
                        onClick = { onAction(RegularOrderEditorAction.SetQuantity(item, item.count + 1)) },
                    )
                }
                // Dividers go only between rows, so three items get two dividers and a single item
                // gets none.
                if (index < items.lastIndex) {
                    HorizontalDivider(color = colors.divider)
                }
            }
        }
    }
}

/**
 * Draws a 40dp square tap target for the quantity stepper. The semantics description replaces the
 * bare "−" or "+" for screen readers, so they announce text such as "Fewer" plus the row label.
 */
@Composable
private fun RegularOrderStepperButton(
    symbol: String,
    description: String,
    onClick: () -> Unit,
) {
    val colors = oraSemanticColors()
    Surface(
        onClick = onClick,
        modifier = Modifier
            .size(40.dp)
            .semantics { contentDescription = description },
        shape = RoundedCornerShape(10.dp),
        color = colors.tile,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text = symbol, color = colors.text, fontSize = 18.sp)
        }
    }
}

/** The inline product picker. Tap a match to add it. */
@Composable
private fun RegularOrderProductPickerComponent(
    state: RegularOrderEditorUiState,
    onAction: (RegularOrderEditorAction) -> Unit,
) {
    // Only the query text and its matches are read from state. Filtering happens wherever
    // pickerMatches is produced, not in this composable.
    val colors = oraSemanticColors()
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column {
            // Each keystroke is sent as SetPickerQuery. The field shows state.pickerQuery, so
            // typed text only appears once the caller stores it.
            SearchFieldComponent(
                value = state.pickerQuery,
                onValueChange = { onAction(RegularOrderEditorAction.SetPickerQuery(it)) },
                placeholder = "Search products",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                shape = RoundedCornerShape(12.dp),
                height = 44.dp,
            )
            // Each match has a divider above it and is fully clickable. Tapping it sends
            // AddProduct but no SetPickerOpen, so the picker stays open for adding more products.
            state.pickerMatches.forEach { product: ProductDomain ->
                HorizontalDivider(color = colors.divider)
                Text(
                    text = product.name,
                    color = colors.text,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onAction(RegularOrderEditorAction.AddProduct(product)) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
            // This message also shows for an empty query whenever the caller leaves pickerMatches
            // empty, since it checks only the list and not the query.
            if (state.pickerMatches.isEmpty()) {
                Text(
                    text = "No products match.",
                    color = colors.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(14.dp),
                )
            }
            HorizontalDivider(color = colors.divider)
            // Done is the only close control inside the picker, and it swaps the picker back to
            // the "+ Add item" button through SetPickerOpen(false).
            TextButton(
                onClick = { onAction(RegularOrderEditorAction.SetPickerOpen(false)) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = "Done",
                    color = colors.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
