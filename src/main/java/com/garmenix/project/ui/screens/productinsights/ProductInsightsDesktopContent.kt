/*
 * Lays out the wide-screen product insights screen: a top bar with a period picker, then three
 * side-by-side areas for a scrolling summary, the product table and a side panel. Everything is
 * read from one ProductInsightsUiState, which this code never changes. Period changes, product
 * selection, deselection and attention taps all go back as ProductInsightsAction values through
 * onAction. Back, export, locked periods and inventory navigation use their own callbacks. The
 * side panel shows the selected product's detail only when the loaded detail matches the selected
 * product id, and the attention list otherwise.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopSidePanel
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.composables.common.clearFocusOnTap
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.label
import com.garmenix.project.ui.utils.rangeText

import kotlinx.datetime.LocalDate

@Composable
fun ProductInsightsDesktopContent(
    state: ProductInsightsUiState,
    onAction: (ProductInsightsAction) -> Unit,
    onBack: () -> Unit,
    onExport: () -> Unit,
    onLockedPeriod: (LocalDate) -> Unit,
    onOpenInventory: ((String) -> Unit)?,
) {
    val colors = oraSemanticColors()
    // The subtitle, the summary, the detail title and the detail content all use this one resolved
    // period, so they show the same label and range.
    val resolvedPeriod = state.resolvedPeriod
    // Only show the detail when it belongs to the currently selected product.
    val detail = state.detail?.takeIf { state.selectedProductId == it.row.id }

    Column(Modifier.fillMaxSize().clearFocusOnTap()) {
        DesktopTopBar(
            title = "Product insights",
            subtitle = "${resolvedPeriod.label} · ${resolvedPeriod.rangeText}",
            onBack = onBack,
        ) {
            // A locked period goes to onLockedPeriod instead of becoming a SetPeriod action. The
            // picker gets today from the resolved period, not from a clock of its own.
            PeriodScopeBar(
                selection = state.period,
                onSelectionChange = { onAction(ProductInsightsAction.SetPeriod(it)) },
                historyWindowDays = state.historyWindowDays,
                onLockedPeriod = onLockedPeriod,
                modifier = Modifier.width(320.dp).padding(end = 16.dp),
                today = resolvedPeriod.today,
            )
        }

        // The left and right areas have fixed widths and the table has weight 1f, so the table
        // gets what is left. At 1440dp wide, that is 1440 − 64 padding − 40 spacing − 360 − 400 =
        // 576dp.
        Row(
            modifier = Modifier.fillMaxSize().padding(start = 32.dp, top = 28.dp, end = 32.dp, bottom = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The summary column scrolls on its own, so a long summary does not push the table or
            // the side panel.
            Column(Modifier.width(360.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
                ProductInsightsSummaryCard(
                    report = state.report,
                    period = resolvedPeriod,
                    onBestSellerClick = { onAction(ProductInsightsAction.SelectProduct(it)) },
                    onAttention = { onAction(ProductInsightsAction.OpenAttention(it)) },
                )
            }
            // The table gets the whole state and onAction, so its sorting, filtering and row
            // selection go through the same action flow as the rest of the screen.
            DesktopCard(Modifier.weight(1f).fillMaxHeight(), 0.dp) {
                ProductInsightsTable(
                    state = state,
                    onAction = onAction,
                    onExport = onExport,
                )
            }
            // The close handler exists only while a matching detail is shown. Closing sends
            // SelectProduct(null), which clears the selection and brings back the attention panel.
            DesktopSidePanel(
                onClose = if (detail != null) {
                    { onAction(ProductInsightsAction.SelectProduct(null)) }
                } else {
                    // With no detail, null is passed instead of a close handler.
                    null
                },
                modifier = Modifier.width(400.dp).fillMaxHeight(),
            ) {
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, bottom = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    if (detail != null) {
                        // The title column keeps 48dp clear on its right inside the panel.
                        androidx.compose.foundation.layout.Column(Modifier.padding(end = 48.dp)) {
                            SheetTitle(
                                detail.row.name,
                                "${detail.row.category} · ${resolvedPeriod.label}",
                                colors,
                            )
                        }
                        // Products picked inside the detail send SelectProduct, so the panel
                        // switches to that product rather than opening something new.
                        ProductInsightsDetailContent(
                            detail = detail,
                            period = resolvedPeriod,
                            onProduct = { onAction(ProductInsightsAction.SelectProduct(it)) },
                        )
                        // This is copied into a local so that the null check below smart-casts it
                        // to String for the click lambda.
                        val inventoryId = detail.row.inventoryId
                        // The button appears only when the caller supplies an inventory callback
                        // and the row links to an inventory item. If either is missing, nothing is
                        // drawn.
                        if (onOpenInventory != null && inventoryId != null) {
                            Spacer(Modifier.height(4.dp))
                            SheetPrimaryButton(
                                text = "Open in Inventory",
                                enabled = true,
                                colors = colors,
                                onClick = { onOpenInventory(inventoryId) },
                            )
                        }
                    } else {
                        // With no selection, or while the loaded detail belongs to a different
                        // product, the panel shows the report's attention list.
                        ProductInsightsAttentionPanel(
                            report = state.report,
                            onAttention = { onAction(ProductInsightsAction.OpenAttention(it)) },
                            onProduct = { onAction(ProductInsightsAction.SelectProduct(it)) },
                        )
                    }
                }
            }
        }
    }
}
