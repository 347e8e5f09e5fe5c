package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CheckoutLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class CatalogScreenModel(
    private val preferenceManager: AppPreferenceManager,
    internal val orderLocal: OrderLocalRepository,
    private val checkoutLocal: CheckoutLocalRepository,
    internal val catalogOrderHydrator: CatalogOrderHydrator,
    private val catalogOrdersObserver: CatalogOrdersObserver,
    private val catalogInventoryRestorer: CatalogInventoryRestorer,
    private val checkoutInventoryUseCase: CheckoutInventoryUseCase,
    internal val backgroundSyncManager: BackgroundSyncManager,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val storeCreditRepository: StoreCreditRepository,
    internal val receiptBrandingLocal: ReceiptBrandingLocalRepository,
    private val sellingUnitLocal: ProductSellingUnitLocalRepository,
    private val exchangeCreditKeeper: ExchangeCreditKeeper,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    // Running selling-units observer and the business id it was started for.
    private var sellingUnitsJob: Job? = null
    private var sellingUnitsBusinessId: String? = null

    // Running orders observer.
    private var observeOrdersJob: Job? = null

    // The business + signed-in user the running orders observer was started for.
    private var observedOrdersBusinessId: String? = null
    private var observedOrdersUserId: String? = null

    init {
        // Each stream gets its own coroutine because collect suspends until the flow ends;
        // collectors in one coroutine would block each other. screenModelScope cancels them all
        // when the model is disposed.
        screenModelScope.launch {
            // A null status leaves subscriptionIsActive null rather than false, so the state keeps
            // "unknown" apart from "inactive".
            subscriptionRepository.observeStatus().collect { status ->
                updateState { copy(subscriptionIsActive = status?.isActive) }
            }
        }
        // Seed printer identity from the cached preference flow. A blank/unset address just
        // means "no printer connected".
        screenModelScope.launch {
            preferenceManager.readPrinterConfig().collect { printer ->
                updateState {
                    copy(
                        connectedPrinterName = printer.deviceName.ifBlank { null },
                        printerAddress = printer.printerAddress?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }
        screenModelScope.launch {
            // Unlike the printer fields, the header and footer are copied as given, so blank
            // values stay blank and are not turned into null.
            preferenceManager.readReceiptSettings().collect { receipt ->
                updateState {
                    copy(
                        receiptHeader = receipt.receiptHeader,
                        receiptFooter = receipt.receiptFooter,
                        requireSignatureForReturns = receipt.requireSignatureForReturns,
                    )
                }
            }
        }
        screenModelScope.launch {
            // flatMapLatest cancels the draft-order stream for the previous business as soon as a
            // new id arrives, so orders from a business the user has switched away from can never
            // overwrite activeDraftOrders.
            @OptIn(ExperimentalCoroutinesApi::class)
            preferenceManager.readBusinessId()
                .flatMapLatest { businessId ->
                    catalogOrdersObserver.activeDraftOrders(businessId)
                }
                .collect { orders ->
                    updateState { copy(activeDraftOrders = orders) }
                }
        }
        // Hydrate the persisted product-list display mode so the catalog grid/list
        // re-renders in the user's last choice on launch.
        screenModelScope.launch {
            preferenceManager.readProductListDisplayMode().collect { mode ->
                updateState { copy(productListDisplayMode = mode) }
            }
        }
        // Rehydrate the catalog item-type toggle so reopening the catalog restores the last choice.
        screenModelScope.launch {
            preferenceManager.readCatalogItemType().collect { type ->
                updateState { copy(catalogItemType = type) }
            }
        }
    }

    /**
     * The screen shows these defaults until each collector above emits its first value.
     */
    override fun initState() = CatalogUiState()
}
