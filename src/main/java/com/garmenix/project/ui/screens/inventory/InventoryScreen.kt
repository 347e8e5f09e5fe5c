/*
 * Shows the inventory tab of a Voyager navigation flow for the active business, gated by the
 * MANAGE_INVENTORY access action. Content resolves every screen model from Koin, collects their
 * state flows, and works out two subscription entitlement flags together with the active
 * business's inventory id and business type. Two keyed effects then load the inventory data and
 * the pull-refresh hint whenever the business, inventory or user changes, and a third clears the
 * refresh spinner once products finish loading. The gated body goes through contentBody, which
 * passes the states, models, flags and this screen's three launch options on to InventoryContent.
 */
package com.garmenix.project.ui.screens.inventory

import kotlinx.coroutines.CoroutineScope
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.expense.ExpenseUiState
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getNavigatorScreenModel
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.inventory.InventoryContent
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.onboarding.INVENTORY_ADD_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_CATEGORIES_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_FAB_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_MANAGE_MENU_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_RESTOCK_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SERVICES_TAB_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SORT_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SUPPLIERS_TARGET
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * The three constructor values are launch options that contentBody reads through the self
 * argument: the starting inventory type, which defaults to PRODUCT_ITEM, and whether the add or
 * category dialog should open on launch, both off by default.
 */
class InventoryScreen(
    val initialType: InventoryType = InventoryType.PRODUCT_ITEM,
    val openAddDialogOnLaunch: Boolean = false,
    val openCategoryDialogOnLaunch: Boolean = false
) : Screen {
    /**
     * Runs on every recomposition, so the values derived below, such as the entitlement flags and
     * inventoryId, are worked out again from the latest collected states each time.
     */
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.INVENTORY)

        // Inject Screen Models
        val productScreenModel = koinScreenModel<ProductScreenModel>()
        // Every model below comes from koinScreenModel, so each is scoped to this Screen by
        // Voyager's Koin integration and survives recomposition instead of being recreated.
        val rawMaterialScreenModel = koinScreenModel<RawMaterialScreenModel>()
        val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()
        val stockAdjustmentScreenModel = koinScreenModel<StockAdjustmentScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val expenseScreenModel = koinScreenModel<ExpenseScreenModel>()
        // The typed-declaration form used from here on resolves the same way as the
        // generic-argument form above; the declared type supplies the type argument.
        val userScreenModel: UserScreenModel = koinScreenModel()
        val authenticationScreenModel: AuthenticationScreenModel = koinScreenModel()
        val onboardingScreenModel: OnboardingScreenModel = koinScreenModel()
        val subscriptionScreenModel: SubscriptionScreenModel = koinScreenModel()
        val pullRefreshHintScreenModel: com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel = koinScreenModel()

        // Collect States
        val pullRefreshHintState by pullRefreshHintScreenModel.state.collectAsState()
        // Each collectAsState subscription recomposes Content whenever its model emits, and every
        // state is handed down to InventoryContent, so a change in any one model redraws the tab.
        val productState by productScreenModel.state.collectAsState()
        val rawMaterialState by rawMaterialScreenModel.state.collectAsState()
        val facetFlowState by facetFlowScreenModel.state.collectAsState()
        val stockAdjustmentState by stockAdjustmentScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val expenseState by expenseScreenModel.state.collectAsState()
        val authState by authenticationScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // Both flags are checked against the same subscription status, so a status change updates
        // them together on the next recomposition.
        val subscriptionStatus = subscriptionState.status
        // hasGrowthAccess comes from the RawMaterials feature check, while hasFullAccess below
        // comes from the InventoryWrite check; the two are passed on independently.
        val hasGrowthAccess = EntitlementUseCase.check(GatedFeature.RawMaterials, subscriptionStatus).isAllowed
        val hasFullAccess = EntitlementUseCase.check(GatedFeature.InventoryWrite, subscriptionStatus).isAllowed
        // A missing signed-in user becomes an empty string here, which is also the value used as a
        // key by the pull-hint effect.
        val userId = authState.currentUserId.orEmpty()


        // currentOrThrow throws if no Voyager navigator is provided above this screen, so
        // InventoryScreen must be shown inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // Remembered so one AccessManagerUseCase instance survives recomposition; the same
        // instance is given to the access gate and to the access-lost handler.
        val accessManager = remember { com.garmenix.project.domain.usecases.AccessManagerUseCase() }

        val activeBusinessFlow = businessState.activeBusiness
        // activeBusiness is a flow held in the business state, so it is collected again here;
        // until it emits, a default-constructed BusinessDomain stands in, and inventoryId and
        // businessType below are read from that default.
        val activeBusiness by activeBusinessFlow.collectAsState(initial = BusinessDomain())
        // Null when the flow has emitted no business; contentBody turns it into an empty string
        // before calling InventoryContent.
        val inventoryId = activeBusiness?.inventoryId
        // With no active business the type falls back to SalesStore, so InventoryContent always
        // gets a non-null business type.
        val businessType = activeBusiness?.businessType ?: BusinessType.SalesStore

        // The scope is tied to this composition: its coroutines are cancelled when Content leaves
        // the composition. It is passed down for work launched from UI events.
        val scope = rememberCoroutineScope()
        // Resolved from Koin directly rather than as a screen model; it is passed to contentBody
        // together with the other dependencies.
        val backgroundSyncManager = koinInject<BackgroundSyncManager>()

        // Pull refresh state
        var isRefreshing by remember { mutableStateOf(false) }



        // Products-tab pull refresh: reset the spinner when the products
        // list finishes loading after a reload triggered by the pull.
        LaunchedEffect(productState.isLoading) {
            // The spinner is cleared only when a refresh is in progress and products report a
            // definite false for loading. Because the effect is keyed on isLoading, a
            // true-to-false change after a pull is what resets it.
            if (isRefreshing && productState.isLoading == false) {
                // Writing the remembered flag triggers a recomposition that passes the new
                // isRefreshing value down to contentBody.
                isRefreshing = false
            }
        }

        // Both effects below restart only when their keys change, so they read businessState
        // through this holder to get the latest value instead of the one captured when the effect
        // started.
        val businessStateHolder = rememberUpdatedState(businessState)
        // Re-evaluate the pull-hint banner whenever the active
        // business or the signed-in user changes.
        LaunchedEffect(businessState.businessId, userId) {
            // The key change cancels any hint coroutine still running for the previous business or
            // user before this call starts again with the current user id.
            startPullRefreshHint(pullRefreshHintScreenModel, userId, businessStateHolder)
        }

        // Load the inventory data whenever the active business or its inventory changes.
        LaunchedEffect(businessState.businessId, inventoryId) {
            // Only businessId and inventoryId restart this load; businessType and the models are
            // captured when the effect starts, so a change of business type alone does not trigger
            // a reload.
            fetchInventoryData(
                businessStateHolder, productScreenModel, facetFlowScreenModel, inventoryId, businessType,
                rawMaterialScreenModel, stockAdjustmentScreenModel, expenseScreenModel,
            )
        }

        // Guided tour for this tab.
        val inventoryTourSteps = remember {
            // With no keys, this list is built once per composition and reused across
            // recompositions. Each target must match an anchor registered in the content, and
            // the list order is the order of the tour.
            listOf(
                TourStep(
                    title = "Add products and services",
                    description = "Add a product you stock, like cement or paint, or a service you charge for, like delivery or cutting.",
                    target = INVENTORY_ADD_TARGET
                ),
                TourStep(
                    title = "Add and manage everything",
                    description = "Tap + to add a product or service, or to manage categories, suppliers and restock requests.",
                    target = INVENTORY_FAB_TARGET
                ),
                TourStep(
                    title = "Products and services",
                    description = "Switch between the items you stock and the services you sell.",
                    target = INVENTORY_SERVICES_TAB_TARGET
                ),
                TourStep(
                    title = "Categories",
                    description = "Group items, like nails, paint and plumbing, so they're quicker to find when you sell.",
                    target = INVENTORY_CATEGORIES_TARGET
                ),
                TourStep(
                    title = "Suppliers",
                    description = "Save who you buy from and what they charge, so restocking takes a few taps.",
                    target = INVENTORY_SUPPLIERS_TARGET
                ),
                TourStep(
                    title = "Restock requests",
                    description = "Ask for more stock, then approve and receive deliveries. Stock levels update when goods arrive.",
                    target = INVENTORY_RESTOCK_TARGET
                ),
                TourStep(
                    title = "Manage",
                    description = "Open categories, suppliers and restock requests, or export your stock to Excel.",
                    target = INVENTORY_MANAGE_MENU_TARGET
                ),
                TourStep(
                    title = "Sort and show",
                    description = "Change the order your items appear in, or show only items that are low or out of stock.",
                    target = INVENTORY_SORT_TARGET
                ),
            )
        }

        // The inventory body is the gate's trailing content, checked against MANAGE_INVENTORY for
        // the current user state with the shared accessManager; the lost-access handler is built
        // from that same manager.
        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_INVENTORY,
            onAccessLost = com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler(accessManager)
        ) {
            // self passes this InventoryScreen in so that contentBody can read the launch options
            // from the constructor.
            contentBody(
                businessState = businessState,
                productScreenModel = productScreenModel,
                inventoryId = inventoryId,
                businessType = businessType,
                rawMaterialScreenModel = rawMaterialScreenModel,
                stockAdjustmentScreenModel = stockAdjustmentScreenModel,
                expenseScreenModel = expenseScreenModel,
                pullRefreshHintScreenModel = pullRefreshHintScreenModel,
                backgroundSyncManager = backgroundSyncManager,
                isRefreshing = isRefreshing,
                userId = userId,
                inventoryTourSteps = inventoryTourSteps,
                onboardingScreenModel = onboardingScreenModel,
                facetFlowScreenModel = facetFlowScreenModel,
                userScreenModel = userScreenModel,
                scope = scope,
                hasGrowthAccess = hasGrowthAccess,
                hasFullAccess = hasFullAccess,
                self = this@InventoryScreen,
                productState = productState,
                rawMaterialState = rawMaterialState,
                facetFlowState = facetFlowState,
                stockAdjustmentState = stockAdjustmentState,
                expenseState = expenseState,
                userState = userState,
                authState = authState,
                pullRefreshHintState = pullRefreshHintState
            )
        }
    }

    /**
     * The inventory tab's body for the active business: the inventory content with this screen's
     * launch options. The remaining arguments are the screen's other models and states, handed
     * over as they are.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    private fun contentBody(
        businessState: BusinessUiState,
        productScreenModel: ProductScreenModel,
        inventoryId: String?,
        businessType: BusinessType,
        rawMaterialScreenModel: RawMaterialScreenModel,
        stockAdjustmentScreenModel: StockAdjustmentScreenModel,
        expenseScreenModel: ExpenseScreenModel,
        pullRefreshHintScreenModel: com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: Boolean,
        userId: String,
        inventoryTourSteps: List<TourStep>,
        onboardingScreenModel: OnboardingScreenModel,
        facetFlowScreenModel: FacetFlowScreenModel,
        userScreenModel: UserScreenModel,
        scope: CoroutineScope,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        self: InventoryScreen,
        productState: ProductUiState,
        rawMaterialState: RawMaterialUiState,
        facetFlowState: FacetFlowUiState,
        stockAdjustmentState: StockAdjustmentUiState,
        expenseState: ExpenseUiState,
        userState: UserUiState,
        authState: AuthenticationUiState,
        pullRefreshHintState: com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState,
    ) {
        // Null business and inventory ids become empty strings here, so InventoryContent always
        // gets non-null ids, and the launch options come from the screen instance passed in as
        // self.
        InventoryContent(
            businessId = businessState.businessId.orEmpty(),
            inventoryId = inventoryId.orEmpty(),
            businessType = businessType,
            productState = productState,
            productScreenModel = productScreenModel,
            rawMaterialState = rawMaterialState,
            rawMaterialScreenModel = rawMaterialScreenModel,
            facetFlowState = facetFlowState,
            facetFlowScreenModel = facetFlowScreenModel,
            stockAdjustmentState = stockAdjustmentState,
            stockAdjustmentScreenModel = stockAdjustmentScreenModel,
            expenseState = expenseState,
            expenseScreenModel = expenseScreenModel,
            userState = userState,
            authState = authState,
            userScreenModel = userScreenModel,
            scope = scope,
            hasGrowthAccess = hasGrowthAccess,
            hasFullAccess = hasFullAccess,
            initialType = self.initialType,
            openAddDialogOnLaunch = self.openAddDialogOnLaunch,
            openCategoryDialogOnLaunch = self.openCategoryDialogOnLaunch,
        )
    }
}
