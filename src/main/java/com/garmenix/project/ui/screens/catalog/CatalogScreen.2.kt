package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersUiState
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserUiState

// Helpers that read and write the screen's observed state, the receipt prompt logic, and the
// small actions started from the composable content.
data object CatalogScreen : Screen {

    /**
     * Each read helper returns the state's value at the moment it is called, so a callback that
     * calls one later sees the current value rather than a copy taken when the callback was built.
     */
    private fun readKeptCredit(state: State<KeptStoreCredit>): KeptStoreCredit = state.value

    private fun readPullRefreshHintState(
        state: State<PullRefreshHintUiState>
    ): PullRefreshHintUiState = state.value

    private fun readProductState(state: State<ProductUiState>): ProductUiState = state.value

    private fun readLiveProducts(state: State<List<ProductDomain>>): List<ProductDomain> =
        state.value

    private fun readFacetFlowState(state: State<FacetFlowUiState>): FacetFlowUiState =
        state.value

    private fun readCatalogState(state: State<CatalogUiState>): CatalogUiState = state.value

    private fun readPaymentState(state: State<PaymentUiState>): PaymentUiState = state.value

    private fun readBusinessState(state: State<BusinessUiState>): BusinessUiState = state.value

    private fun readAuthState(state: State<AuthenticationUiState>): AuthenticationUiState = state.value

    private fun readUserState(state: State<UserUiState>): UserUiState = state.value

    private fun readCustomerPickerState(state: State<CustomerPickerUiState>): CustomerPickerUiState =
        state.value

    private fun readRegularOrdersState(
        state: State<CatalogRegularOrdersUiState>
    ): CatalogRegularOrdersUiState = state.value

    private fun readRegularOrderEditorState(
        state: State<RegularOrderEditorUiState>
    ): RegularOrderEditorUiState = state.value

    private fun readPendingCustomerOrder(state: State<CustomerOrderStart?>): CustomerOrderStart? =
        state.value

    private fun readBusinessDetails(state: State<BusinessDomain>): BusinessDomain = state.value

    private fun readShowErrorDialog(state: MutableState<Boolean>): Boolean = state.value

    private fun writeShowErrorDialog(state: MutableState<Boolean>, newValue: Boolean) {
        state.value = newValue
    }

    private fun readLastSeenError(state: MutableState<Pair<String, String>?>): Pair<String, String>? =
        state.value

    private fun writeLastSeenError(
        state: MutableState<Pair<String, String>?>,
        newValue: Pair<String, String>?
    ) {
        state.value = newValue
    }

    private fun readCompletedReceiptOrder(state: MutableState<OrderDomain?>): OrderDomain? =
        state.value

    private fun writeCompletedReceiptOrder(
        state: MutableState<OrderDomain?>,
        newValue: OrderDomain?
    ) {
        state.value = newValue
    }

    private fun readReceiptEmailAddress(state: MutableState<String>): String = state.value

    private fun writeReceiptEmailAddress(state: MutableState<String>, newValue: String) {
        state.value = newValue
    }

    private fun readReceiptActionInProgress(state: MutableState<Boolean>): Boolean = state.value

    private fun writeReceiptActionInProgress(
        state: MutableState<Boolean>,
        newValue: Boolean
    ) {
        state.value = newValue
    }

    private fun readReceiptStatusMessage(state: MutableState<String?>): String? = state.value

    private fun writeReceiptStatusMessage(
        state: MutableState<String?>,
        newValue: String?
    ) {
        state.value = newValue
    }

    private fun readIsRefreshing(state: MutableState<Boolean>): Boolean = state.value

    private fun writeIsRefreshing(state: MutableState<Boolean>, newValue: Boolean) {
        state.value = newValue
    }

    private fun readPendingStoreCreditUse(state: State<StoreCreditUse?>): StoreCreditUse? =
        state.value

    private fun maybeShowReceiptPrompt(
        catalogState: State<CatalogUiState>,
        completedReceiptOrder: MutableState<OrderDomain?>,
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        updatedOrder: OrderDomain,
    ) {
        // The prompt opens only when the business enables it. The email and status message are
        // reset so text from an earlier receipt does not carry over to this order.
        if (readCatalogState(catalogState).receiptSettings.promptOnCompletedPayment) {
            writeCompletedReceiptOrder(completedReceiptOrder, updatedOrder)
            writeReceiptEmailAddress(receiptEmailAddress, newValue = "")
            writeReceiptStatusMessage(receiptStatusMessage, newValue = null)
        }
    }

    private fun startCustomerUsualOrder(
        userId: String,
        catalogScreenModel: CatalogScreenModel,
        businessState: State<BusinessUiState>,
        liveProducts: State<List<ProductDomain>>,
        customer: CustomerDomain,
        usualItems: List<UsualReplacementOption>,
        fixedOrderId: String?,
    ): Int {
        // Without a business id nothing is dispatched and 0 is returned, which is the same result
        // as a usual order with nothing missing.
        val businessId = readBusinessState(businessState).businessId ?: return 0
        // Usual items are matched against the current live products. Only matched items are added
        // to the order, and the rest are counted in missingCount.
        val usualOrder = usualItems.inCatalog(readLiveProducts(liveProducts))
        val newOrder = newCatalogOrder(businessId, userId, customer)
        // A non-null fixedOrderId replaces the generated id, so both actions below are keyed by
        // the id the caller supplied.
        val order = if (fixedOrderId != null) newOrder.copy(orderId = fixedOrderId) else newOrder
        // Quantities are initialized for the order id before the order is created, and both
        // actions use the same order.orderId.
        catalogScreenModel.onAction(
            CatalogAction.InitializeProductItemQuantities(
                orderId = order.orderId,
                liveProducts = readLiveProducts(liveProducts)
            )
        )
        catalogScreenModel.onAction(
            CatalogAction.CreateOrder(
                newOrder = order,
                businessId = businessId,
                productItems = usualOrder.items
            )
        )
        return usualOrder.missingCount
    }

    /**
     * With 0 or a negative count, only the base sentence is returned. With 1 the suffix reads "1
     * item is no longer in your catalog.", and with 3 it reads "3 items are no longer in your
     * catalog."
     */
    private fun buildUsualOrderMessage(name: String, missing: Int): String {
        val base = "Order started for $name with their usual items"
        return if (missing <= 0) base
        else "$base. $missing ${if (missing == 1) "item is" else "items are"} no longer in your catalog."
    }

    private fun keepCreditAndDelete(
        catalogScreenModel: CatalogScreenModel,
        name: String,
        phone: String
    ) {
        catalogScreenModel.onAction(
            CatalogAction.KeepExchangeCreditAndDelete(
                name,
                phone
            )
        )
    }

    private fun refreshAll(
        resolvedBusinessId: String?,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: MutableState<Boolean>,
        resolvedUserId: String?,
        catalogScreenModel: CatalogScreenModel,
        productScreenModel: ProductScreenModel
    ) {
        // The flag is set before any request is made, and this function never sets it back to
        // false.
        writeIsRefreshing(isRefreshing, newValue = true)
        // Orders and products are fetched only when both the business id and the user id are
        // known. The hint update and the sync request below run either way.
        resolvedBusinessId?.let { bId ->
            resolvedUserId?.let { uid ->
                catalogScreenModel.onAction(CatalogAction.FetchOrdersForUser(bId, uid))
                productScreenModel.onAction(ProductAction.FetchProductItems(bId))
            }
        }
        // The pull is reported to the hint model on every refresh, even when no fetch was
        // dispatched.
        pullRefreshHintScreenModel.onAction(PullRefreshHintAction.Pulled)
        backgroundSyncManager.requestUserSyncNow()
    }

    private fun selectCustomer(catalogScreenModel: CatalogScreenModel, customerId: String) {
        catalogScreenModel.onAction(CatalogAction.SelectCustomer(customerId))
    }

    private fun setActiveOrder(catalogScreenModel: CatalogScreenModel, order: OrderDomain) {
        catalogScreenModel.onAction(CatalogAction.SetActiveOrder(order))
    }
}
