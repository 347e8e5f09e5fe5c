package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.forPlan
import com.garmenix.project.domain.utils.withBranding
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditPromptUi
import com.garmenix.project.ui.utils.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Screen state for the catalog. The entitlement flags and documentSettings are getters, so they
 * are recomputed on every read from the current fields and stay in step after copy() without being
 * set separately. salesCapReached stays false until isSubscriptionLoaded is true, so the default
 * free status does not block sales before the real subscription arrives. The check uses
 * todaysCompletedSalesCount and subscriptionStatus only; dailySalesCapForFreeTier is not read by
 * it. documentSettings applies branding first and the plan second, so forPlan sees the
 * already-branded settings, gated by hasGrowthAccess. A null receiptBranding is passed through to
 * withBranding as is. By default orderItemsList is emptyFlow, which completes without emitting,
 * and activeOrder is a blank OrderDomain rather than null.
 */
data class CatalogUiState(
    val loading: Boolean = false,
    val isMutating: Boolean = false,
    val error: String? = null,
    val activeCustomerId: String? = null,
    val isOrderStateResolved: Boolean = false,
    val activeUserId: String? = null,
    val activeOrder: OrderDomain = OrderDomain(),
    val userOrdersList: List<OrderDomain>? = emptyList(),
    val ordersList: List<OrderDomain>? = emptyList(),
    val orderItemsList: Flow<List<OrderItemDomain>> = emptyFlow(),
    val orderCreationInProgress: Boolean = false,
    val showOrderDialog: Boolean = false,
    val customerOrderQuantities: Map<String, Map<String, Double>> = emptyMap(),
    val productItemQuantities: Map<String, Double> = emptyMap(),
    val sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>> = emptyMap(),
    val serviceProductIds: Set<String> = emptySet(),
    // Tenant printer configuration; null when no printer is configured.
    val printerConfig: PrinterConfig? = null,
    val receiptSettings: ReceiptSettings = ReceiptSettings(),
    /** Read-only snapshot of the tenant's receipt/invoice identity. Merged onto
     * [receiptSettings] for [documentSettings] via
     * [com.garmenix.project.domain.utils.withBranding]; null until it is available. */
    val receiptBranding: ReceiptBrandingDomain? = null,
    val catalogViewMode: String = "card",
    // "product" | "service" | "" — the kind of catalog item shown.
    val catalogItemType: String = "",
    val productListDisplayMode: String = "",
    // Industry-aware category browsing.
    val selectedFlow: FacetFlowDomain? = null,
    val categoryPath: List<FacetFlowCategoryDomain> = emptyList(),

    // Commerce entitlement gating.
    val subscriptionStatus: SubscriptionStatus = SubscriptionStatus.Free,
    val isSubscriptionLoaded: Boolean = false,
    /** Today's completed-sale count. Drives CompleteSale gating. */
    val todaysCompletedSalesCount: Int = 0,
    /** Daily sales cap shown for the free tier. */
    val dailySalesCapForFreeTier: Int = 10,

    /** Pending exchange credit prompt, or null when there is none. */
    val exchangeCreditPrompt: ExchangeCreditPromptUi? = null,
    /** True while the exchange credit is being kept. */
    val isKeepingExchangeCredit: Boolean = false,
    val event: CatalogEvent? = null,
    /** Outcome of the last order placement, or null when none is pending. */
    val orderEvent: CatalogOrderEvent? = null
) : UiState {
    /** Inventory write entitlement. */
    val hasFullAccess: Boolean
        get() = EntitlementUseCase.check(
            feature = GatedFeature.InventoryWrite,
            status = subscriptionStatus,
        ).isAllowed

    /**
     * True when the subscription is loaded and completing a sale is not allowed
     * for today's completed-sale count.
     */
    val salesCapReached: Boolean
        get() = isSubscriptionLoaded &&
                !EntitlementUseCase.check(
                    feature = GatedFeature.CompleteSale,
                    status = subscriptionStatus,
                    currentCount = todaysCompletedSalesCount,
                ).isAllowed

    /**
     * Receipt customization entitlement.
     */
    val hasGrowthAccess: Boolean
        get() = EntitlementUseCase.check(
            feature = GatedFeature.ReceiptCustomization,
            status = subscriptionStatus,
        ).isAllowed

    /**
     * Document settings for printed receipts/invoices: the configured
     * [receiptSettings] overlaid by the branding snapshot ([receiptBranding]),
     * then plan-normalised.
     */
    val documentSettings: ReceiptSettings
        get() = forPlan(withBranding(receiptSettings, receiptBranding), hasGrowthAccess)
}
