/*
 * Renders the Returns part of store settings from a StoreSettingsUiState snapshot. Every user
 * choice goes back up as a StoreSettingsAction through onAction, so the composable keeps no policy
 * state of its own. While loading it shows only a spinner. Otherwise a scrolling list fills the
 * height above a fixed Save row. The list grows with the chosen mode: the product picker appears
 * only for SELECTED, the rules editor for ALL or SELECTED, and the closing note in every mode.
 * Saving runs through the separate onSave callback, which the button allows only when the state
 * reports changes and no save is running.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.ui.screens.composables.common.ScrollMoreHint
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.StoreSettingsAction
import com.garmenix.project.ui.screens.storesettings.StoreSettingsUiState
import com.garmenix.project.ui.theme.OraSemanticColors
import kotlinx.coroutines.launch

/** Store Settings → Returns: the till-wide return policy, with its own Save button. */
@Composable
fun ReturnsSettingsSection(
    state: StoreSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (StoreSettingsAction) -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return skips the remember calls below, so no list state exists during loading.
    // When loading ends, the list state is created new and the list starts at the top.
    if (state.isLoading) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // The LazyColumn and the ScrollMoreHint below share listState, so the hint can read whether
    // content lies below and can scroll it. The scope runs that animated scroll, which suspends
    // and so cannot be called directly from a click handler.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this Box all the height the Save row leaves free, so only the list
        // scrolls and the button stays at the bottom. The hint is drawn over the list inside the
        // same Box.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The horizontal padding, 4.dp on desktop and 20.dp otherwise, matches the Save row's
            // padding so the list and the button line up.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    horizontal = if (isDesktop) 4.dp else 20.dp,
                    vertical = 16.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item { SheetSectionLabel("Can customers return what they buy?", colors) }
                item {
                    // The three options behave as one radio group. Each shows as selected when
                    // state.returnMode equals its mode, and a click only sends SetReturnMode, so
                    // the highlight moves once the updated state comes back.
                    ReturnPolicyModeOption(
                        title = "No returns",
                        description = "Sales are final. The Return items button won't show on orders.",
                        selected = state.returnMode == ReturnPolicyMode.NONE,
                        colors = colors,
                        onClick = { onAction(StoreSettingsAction.SetReturnMode(ReturnPolicyMode.NONE)) },
                    )
                }
                item {
                    ReturnPolicyModeOption(
                        title = "All products",
                        description = "Any item on a completed, fully paid order can be returned and refunded.",
                        selected = state.returnMode == ReturnPolicyMode.ALL,
                        colors = colors,
                        onClick = { onAction(StoreSettingsAction.SetReturnMode(ReturnPolicyMode.ALL)) },
                    )
                }
                item {
                    ReturnPolicyModeOption(
                        title = "Only selected products",
                        description = "Pick the products that can be returned. Everything else is final sale.",
                        selected = state.returnMode == ReturnPolicyMode.SELECTED,
                        colors = colors,
                        onClick = { onAction(StoreSettingsAction.SetReturnMode(ReturnPolicyMode.SELECTED)) },
                    )
                }

                // Product picker, only shown in SELECTED mode.
                if (state.returnMode == ReturnPolicyMode.SELECTED) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The count measures returnProductIds against all products, not the
                            // filtered list, so it can read "3 of 40" while a search shows 5 rows.
                            // weight(1f) pushes the two buttons to the end of the row.
                            SheetSectionLabel(
                                "${state.returnProductIds.size} of ${state.products.size} can be returned",
                                colors,
                                Modifier.weight(1f),
                            )
                            // Both buttons only send actions; which ids they add or remove is up
                            // to whatever handles onAction.
                            TextButton(onClick = { onAction(StoreSettingsAction.SelectAllShownProducts) }) {
                                Text("Select all")
                            }
                            TextButton(onClick = { onAction(StoreSettingsAction.ClearReturnProducts) }) {
                                Text("Clear")
                            }
                        }
                    }
                    item {
                        // Each keystroke sends SearchProducts. The field shows state.productQuery,
                        // so typed text appears only after the state updates.
                        SearchFieldComponent(
                            value = state.productQuery,
                            onValueChange = { onAction(StoreSettingsAction.SearchProducts(it)) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Search products",
                        )
                    }
                    // An empty filtered list gets a single message. It reads "No products yet."
                    // when no products exist at all, and otherwise quotes the query, for example
                    // when "shoe" matches none of 40 products.
                    if (state.visibleProducts.isEmpty()) {
                        item {
                            Text(
                                text = if (state.products.isEmpty()) "No products yet." else """No products match "${state.productQuery}".""",
                                modifier = Modifier.padding(vertical = 12.dp),
                                color = colors.muted,
                                fontSize = 13.sp,
                            )
                        }
                    }
                    // Keying rows by id keeps each row's identity across filtering. The ids must
                    // be unique within visibleProducts, because LazyColumn rejects duplicate keys.
                    items(state.visibleProducts, key = { it.id }) { product ->
                        ProductReturnRow(
                            product = product,
                            state = state,
                            colors = colors,
                            onAction = onAction,
                        )
                    }
                }

                // Rules, shown for any mode other than NONE.
                if (state.returnMode != ReturnPolicyMode.NONE) {
                    // The label carries top padding so the rules stand apart from the picker or
                    // the mode options above.
                    item { SheetSectionLabel("Your rules for returns", colors, Modifier.padding(top = 8.dp)) }
                    item {
                        // The rules editor works on rulesDraft and reports its edits through the
                        // same onAction path.
                        ReturnRulesSettings(state.rulesDraft, colors, onAction)
                    }
                }

                item {
                    // This note shows in every mode, including NONE.
                    SheetNote(
                        "Applies to every till in this business. Returns go back to stock unless the cashier marks them damaged. Ora records refunds; the money is handed back by cash or M-Pesa.",
                        colors.tile,
                        colors.muted,
                    )
                }
            }

            // canScrollForward is true while items remain below the viewport, so the hint hides at
            // the end of the list. Each tap brings the item after the first visible one to the
            // top, one item per tap.
            ScrollMoreHint(
                visible = listState.canScrollForward,
                fadeColor = MaterialTheme.colorScheme.background,
                onClick = { scope.launch { listState.animateScrollToItem(listState.firstVisibleItemIndex + 1) } },
            )
        }

        // The Save row sits outside the weighted Box, so it never scrolls away. It is
        // right-aligned on desktop and centred otherwise.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (isDesktop) 4.dp else 20.dp, vertical = 12.dp),
            horizontalArrangement = if (isDesktop) Arrangement.End else Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The label changes to "Saving…" while isSavingReturns is true. The button is disabled
            // both during a save and when hasReturnChanges is false, which blocks a second tap
            // mid-save and a save with nothing changed.
            SheetPrimaryButton(
                text = if (state.isSavingReturns) "Saving…" else "Save changes",
                enabled = state.hasReturnChanges && !state.isSavingReturns,
                colors = colors,
                modifier = if (isDesktop) Modifier.width(220.dp) else Modifier.fillMaxWidth(),
                onClick = onSave,
            )
        }
    }
}
