package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersUiState
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthUiState
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewUiState
import com.garmenix.project.ui.screens.expense.ExpenseUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.SubscriptionAction
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionUiState
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * Voyager screen; each private read helper below returns the current value of a Compose state, and
 * a read made during composition makes that composition recompose when the value changes.
 */
class DashboardScreen : Screen {

    /* =====================================================
       🔹 STATE READERS
       ===================================================== */

    private fun readPullRefreshHintState(
        state: State<PullRefreshHintUiState>
    ) = state.value

    private fun readSyncHealthState(
        state: State<SyncHealthUiState>
    ) = state.value

    private fun readDashboardCustomersState(
        state: State<DashboardCustomersUiState>
    ) = state.value

    private fun readOrderState(
        state: State<OrderUiState>
    ) = state.value

    private fun readProductState(
        state: State<ProductUiState>
    ) = state.value

    private fun readRawMaterialState(
        state: State<RawMaterialUiState>
    ) = state.value

    private fun readExpenseState(
        state: State<ExpenseUiState>
    ) = state.value

    private fun readFacetFlowState(
        state: State<FacetFlowUiState>
    ) = state.value

    private fun readBusinessState(
        state: State<BusinessUiState>
    ) = state.value

    private fun readAuthState(
        state: State<AuthenticationUiState>
    ) = state.value

    private fun readDashboardState(
        state: State<DashboardUiState>
    ) = state.value

    private fun readUserState(
        state: State<UserUiState>
    ) = state.value

    private fun readSubscriptionState(
        state: State<SubscriptionUiState>
    ) = state.value

    private fun readIsRefreshing(
        state: MutableState<Boolean>
    ) = state.value

    /**
     * The flag keeps whatever was last written here, so a true set when a refresh starts stays
     * true until false is written.
     */
    private fun writeIsRefreshing(
        state: MutableState<Boolean>,
        value: Boolean
    ) {
        state.value = value
    }

    private fun readWhatsNewState(
        state: State<WhatsNewUiState>
    ) = state.value

    /* =====================================================
       🔄 REFRESH LOGIC
       ===================================================== */

    private fun refreshData(
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        subscriptionScreenModel: SubscriptionScreenModel,
        businessState: State<BusinessUiState>,
        inventoryId: String?,
        businessDetails: BusinessDomain,
        rawMaterialScreenModel: RawMaterialScreenModel,
        productScreenModel: ProductScreenModel,
        stockAdjustmentScreenModel: StockAdjustmentScreenModel,
        orderScreenModel: OrderScreenModel,
    ) {
        // Inventory data is only reloaded when the business has an inventory;
        // raw materials only for the business types that track them.
        readBusinessState(businessState).businessId?.let { businessId ->
            if (inventoryId != null) {
                // Other business types skip raw materials but still reload products and stock
                // adjustment requests below.
                if (businessDetails.businessType == BusinessType.RestaurantStore ||
                    businessDetails.businessType == BusinessType.ManufacturingStore
                ) {
                    rawMaterialScreenModel.onAction(
                        RawMaterialAction.FetchRawMaterials(businessId)
                    )
                }
                // Product items and product updates are requested by two separate actions keyed by
                // the same businessId.
                productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
                productScreenModel.onAction(ProductAction.FetchAllProductUpdates(businessId))
                stockAdjustmentScreenModel.onAction(
                    StockAdjustmentAction.FetchRequests(businessId)
                )
            }
        }

        // Orders:
        readBusinessState(businessState).businessId?.let {
            // Orders need only a businessId, not an inventory, so they reload for businesses that
            // have none; when businessId is null no orders are fetched.
            orderScreenModel.onAction(OrderAction.FetchOrders(it))
        }

        // From here on every step runs on each refresh, even when businessId is null and nothing
        // above was fetched.
        pullRefreshHintScreenModel.onAction(PullRefreshHintAction.Pulled)

        // The user sync is requested directly, independent of the business and inventory checks
        // above.
        backgroundSyncManager.requestUserSyncNow()

        // Subscription status is refreshed on every pull as well.
        subscriptionScreenModel.onAction(SubscriptionAction.Refresh)
    }

    /* =====================================================
       ⚡ QUICK-ORDER FROM A REGULAR ORDER
       ===================================================== */

    /**
     * Starts a quick order from a regular order: seeds a fresh order with the
     * regular's customer and items, and tags it with [RegularOrderDomain.id].
     */
    private fun startRegularOrder(
        customerOrderRouter: CustomerOrderRouter,
        regular: RegularOrderDomain,
    ) {
        customerOrderRouter.start(
            CustomerOrderStart(
                customerId = regular.customerId,
                items = regular.items,
                regularOrderId = regular.id,
            )
        )
    }

}
