/*
 * Draws the catalog screen's top app bar from hoisted state, and sends every user choice back
 * through callbacks or CatalogAction events instead of changing anything itself. The width from
 * BoxWithConstraints decides between a compact and a wide layout. That choice controls the search
 * bar, the price-tier label and the item-type selector. Whether a customer is active decides
 * between a search-plus-title layout and a plain title with a start-sale button. A set of open
 * order statuses drives the title's order count, whether the basket shows, and its badge.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.onboarding.CATALOG_BASKET_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_ITEM_TYPE_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_PRICE_TIER_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_SCANNER_SETTINGS_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_START_SALE_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget
import kotlin.ranges.coerceAtLeast

/**
 * Holds no state of its own: the search expansion, query, flow, category path and service mode all
 * come from the caller and go back through the matching setters. The caller must recompose with
 * new values for any change to appear.
 */
@Composable
fun CatalogContentTopBar(
    catalogState: CatalogUiState,
    businessType: BusinessType,
    isLargeScreen: Boolean,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    showServices: Boolean,
    searchExpanded: Boolean,
    onSearchExpandedChange: (Boolean) -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    currentOrder: OrderDomain?,
    currentOrderHasItems: Boolean,
    canSwitchItemType: Boolean,
    currentUserId: String?,
    businessId: String?,
    onAction: (CatalogAction) -> Unit,
    onSetSelectedFlow: (FacetFlowDomain?) -> Unit,
    onSetCategoryPath: (List<FacetFlowCategoryDomain>) -> Unit,
    onSetShowServices: (Boolean) -> Unit,
    onPendingPriceTierChange: (PriceTier) -> Unit,
    onShowBarcodeScanner: () -> Unit,
    printerStatusButton: @Composable () -> Unit,
) {
    // ACTIVE and DRAFT count as open orders. The same set filters the title count, the basket
    // check and the badge, so changing it changes all three together.
    val openOrderStatuses = setOf(
        OrderStatus.ACTIVE,
        OrderStatus.DRAFT,
    )

    // maxWidth here is the width of the whole bar, not the title slot. It sets isCompactTopBar,
    // which every later layout branch reads.
    BoxWithConstraints {
        // Narrow widths use the compact top bar; wider ones keep the search bar expanded.
        val isCompactTopBar = maxWidth < 700.dp

        // Counts open orders from every user in the list, not only the current one. If
        // userOrdersList is null, the count is 0.
        val activeOrdersCount = catalogState.userOrdersList?.count { it.status in openOrderStatuses } ?: 0

        TopAppBar(
            windowInsets = WindowInsets(0, 0, 0, 0),
            title = {
                // Free-tier daily sales quota line; hidden with full access or an active trial.
                val freeTierStatusText = if (catalogState.isSubscriptionLoaded && !catalogState.hasFullAccess && !catalogState.subscriptionStatus.isTrialActive) {
                    // The remaining count is clamped at zero so it never shows a negative number.
                    // For example, with a cap of 5 and 7 completed sales, 5 - 7 = -2 becomes 0,
                    // and the text reads "0 of 5 free sales left today".
                    val remaining = (catalogState.dailySalesCapForFreeTier - catalogState.todaysCompletedSalesCount).coerceAtLeast(0)
                    "$remaining of ${catalogState.dailySalesCapForFreeTier} free sales left today"
                } else null
                if (catalogState.activeCustomerId == null) {
                    // With no active customer there is no search bar, so the title gets the whole
                    // slot.
                    CatalogScreenTitle(
                        businessType = businessType,
                        isCompactTopBar = isCompactTopBar,
                        activeOrdersCount = activeOrdersCount,
                        salesCapText = freeTierStatusText,
                    )
                } else {
                    // Measure the title slot so the search bar and the title don't overlap.
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    // Wide: fixed 360.dp search, always expanded. Compact: collapsible, up to the full width.
                    val fullWidth = maxWidth
                    // These locals shadow the parameters of the same names. On the wide bar,
                    // expansion is forced to true and the wrapped callback drops every change, so
                    // the wide search can never collapse.
                    val isWideTopBar = !isCompactTopBar
                    val searchExpanded = isWideTopBar || searchExpanded
                    val onSearchExpandedChange = { expanded: Boolean ->
                        if (!isWideTopBar) onSearchExpandedChange(expanded)
                    }
                    // On the compact bar, expanding takes the whole measured slot, which leaves no
                    // room for the title.
                    val searchExpandedWidth = if (isWideTopBar) 360.dp else fullWidth
                    CollapsibleSearchBarComponent(
                        expanded = searchExpanded,
                        onExpandedChange = onSearchExpandedChange,
                        query = searchQuery,
                        onQueryChange = onSearchQueryChange,
                        expandedWidth = searchExpandedWidth,
                        modifier = Modifier.align(Alignment.CenterEnd),
                        placeholder = if (showServices) "Search services…" else "Search products…",
                        contentDescription = if (showServices) "Search services" else "Search products",
                    )
                    // Collapsed, the search is a 48.dp icon button.
                    val searchReservedWidth = if (searchExpanded) searchExpandedWidth else 48.dp
                    // The title gets the slot width minus the space the search takes, minus an
                    // 8.dp gap, clamped at zero. Compact at 400.dp: expanded gives 400 - 400 - 8 =
                    // -8, clamped to 0, so the title is hidden; collapsed gives 400 - 48 - 8 =
                    // 344.dp. Wide at 600.dp gives 600 - 360 - 8 = 232.dp.
                    val collapsedTitleWidth = (fullWidth - searchReservedWidth - 8.dp).coerceAtLeast(0.dp)
                    // Only render the title when there is room left beside the search bar.
                    if (collapsedTitleWidth > 0.dp) {
                        Box(modifier = Modifier.align(Alignment.CenterStart).width(collapsedTitleWidth)) {
                            CatalogScreenTitle(
                                businessType = businessType,
                                isCompactTopBar = isCompactTopBar,
                                activeOrdersCount = activeOrdersCount,
                                salesCapText = freeTierStatusText,
                            )
                        }
                    }
                    } // /BoxWithConstraints (search-width measure)
                }
            },
            navigationIcon = {
                // Show back button when navigating into a category (either main or in drill-down)
                if (selectedFlow != null) {
                    // Each tap goes up one level. It first drops the last category from the path;
                    // only once the path is empty does it clear the selected flow, which then
                    // hides this button.
                    BackButton(
                        onClick = {
                            if (categoryPath.isNotEmpty()) {
                                onSetCategoryPath(categoryPath.dropLast(1))
                            } else {
                                onSetSelectedFlow(null)
                            }
                        }
                    )
                }
            },
            actions = {
                if (currentOrder != null) {
                // The tier and the selector below appear only while there is a current order.
                val priceTier = currentOrder.priceTier
                PriceTierSelector(
                    currentTier = priceTier,
                    modifier = Modifier.padding(start = if (isCompactTopBar) 0.dp else 20.dp).tourTarget(CATALOG_PRICE_TIER_TARGET),
                    // Show the label only on the wide top bar; compact stays icon-only.
                    showPrefix = !isCompactTopBar,
                    onTierSelected = { tier ->
                        if (currentOrderHasItems && tier != currentOrder.priceTier) {
                            // If the order already has items and the chosen tier is different, the
                            // change goes to the caller's pending handler instead of being
                            // applied. Otherwise, including when the same tier is picked again,
                            // UpdatePriceTier is sent right away.
                            onPendingPriceTierChange(tier)
                        } else {
                            onAction(CatalogAction.UpdatePriceTier(tier))
                        }
                    }
                )

                // This selector shows only on the wide bar and only with a current order, so on
                // the compact bar the mode cannot be switched from here. Switching mode also
                // clears the selected flow and category path, so browsing starts at the root in
                // the new mode.
                if (!isCompactTopBar) {
                    CatalogItemTypeSelector(
                        showServices = showServices,
                        canSwitch = canSwitchItemType,
                        onShowServicesChange = { serviceMode ->
                            onSetShowServices(serviceMode)
                            onSetSelectedFlow(null)
                            onSetCategoryPath(emptyList())
                        },
                        modifier = Modifier.padding(start = 8.dp).tourTarget(CATALOG_ITEM_TYPE_TARGET)
                    )
                }

                }

                if (catalogState.activeCustomerId != null && supportsBarcodeScanning) {
                    // The scanner button needs both an active customer and the
                    // supportsBarcodeScanning flag. The tap is handed straight to the caller.
                    IconButton(
                        onClick = onShowBarcodeScanner,
                        content = { Icon(Icons.Default.QrCodeScanner, null) }
                    )
                }

                Box(modifier = Modifier.tourTarget(CATALOG_SCANNER_SETTINGS_TARGET)) { printerStatusButton() }

                // Show the open-order basket; hidden for supermarkets on large screens.
                val shouldShowBasket = (!isLargeScreen || businessType != BusinessType.Supermarket) &&
                    currentUserId != null &&
                    (catalogState.userOrdersList?.any { it.userId == currentUserId && it.status in openOrderStatuses } == true)
                if (shouldShowBasket) {
                    // The basket shows only if the current user owns at least one open order. If
                    // userOrdersList is null, the `== true` comparison yields false and the basket
                    // is hidden.
                    BadgedBox(
                        content = {
                            IconButton(
                                onClick = { onAction(CatalogAction.ToggleShowOrderDialog(true)) },
                                modifier = Modifier.tourTarget(CATALOG_BASKET_TARGET)
                            ) {
                                Icon(Icons.Default.ShoppingCart, null)
                            }
                        },
                        badge = {
                            val otherParkedOrdersCount = catalogState.userOrdersList?.count {
                                // This predicate matches the one in shouldShowBasket, so whenever
                                // the basket is visible this count is at least 1.
                                it.status in openOrderStatuses && it.userId == currentUserId
                            } ?: 0
                            if (otherParkedOrdersCount > 0) {
                                Badge {
                                    Text(otherParkedOrdersCount.toString())
                                }
                            }
                        }
                    )
                }

                if (catalogState.activeCustomerId == null) {
                    // Starting a sale is offered only while no customer is active, which matches
                    // the title layout without a search bar.
                    TextButton(
                        onClick = {
                            if (currentUserId != null && businessId != null) {
                                // The request is sent only when both the user id and the business
                                // id are known; otherwise the tap does nothing.
                                onAction(CatalogAction.RequestNewOrder)
                            }
                        },
                        modifier = Modifier.tourTarget(CATALOG_START_SALE_TARGET)
                    ) {
                        // The label is chosen by comparing the enum constant's name as a string,
                        // so renaming that constant would silently change the label.
                        Text(
                            if (businessType.name == "RestaurantStore") "Place Order" else "Start Selling"
                        )
                    }
                }
            }
        )
    }
}
