package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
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
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * The launch options are passed through unchanged to InventoryContent. Because this is a data
 * class, two screens with the same options compare equal.
 */
data class InventoryScreen(
    private val initialType: InventoryType? = null,
    private val openAddDialogOnLaunch: Boolean = false,
    private val openCategoryDialogOnLaunch: Boolean = false
) : Screen {

    @OptIn(ExperimentalMaterial3ExpressiveApi::class)
    @Composable
    override fun Content() {
        val businessScreenModel: BusinessScreenModel =
            getScreenModel()
        val businessState by businessScreenModel.state.collectAsStateWithLifecycle()

        val productScreenModel = getScreenModel<ProductScreenModel>()
        val rawMaterialScreenModel = getScreenModel<RawMaterialScreenModel>()
        val stockAdjustmentScreenModel = getScreenModel<StockAdjustmentScreenModel>()
        val expenseScreenModel = getScreenModel<ExpenseScreenModel>()
        val facetFlowScreenModel = getScreenModel<FacetFlowScreenModel>()
        val userScreenModel: UserScreenModel =
            getScreenModel()

        val productState by productScreenModel.state.collectAsStateWithLifecycle()
        val rawMaterialState by rawMaterialScreenModel.state.collectAsStateWithLifecycle()
        val facetFlowState by facetFlowScreenModel.state.collectAsStateWithLifecycle()
        val stockAdjustmentState by stockAdjustmentScreenModel.state.collectAsStateWithLifecycle()
        val expenseState by expenseScreenModel.state.collectAsStateWithLifecycle()

        val selectedInventoryId = businessState.inventoryId
        val businessType = businessState.businessType

        // Categories are refetched whenever the selected inventory changes. A null id fetches
        // nothing.
        LaunchedEffect(selectedInventoryId) {
            selectedInventoryId?.let {
                productScreenModel.onAction(ProductAction.FetchCategories(it))
            }
        }
        // These models come from the navigator scope and are shared across screens. The
        // getScreenModel calls above are scoped to this screen.
        val hintScreenModel =
            LocalNavigator.currentOrThrow
                .getNavigatorScreenModel<PullRefreshHintScreenModel>()
        val userData =
            LocalNavigator.currentOrThrow
                .getNavigatorScreenModel<UserScreenModel>()
        val onboardingScreenModel =
            LocalNavigator.currentOrThrow
                .getNavigatorScreenModel<OnboardingScreenModel>()
        val hintState by hintScreenModel.state.collectAsStateWithLifecycle()
        val backgroundSyncManager: BackgroundSyncManager = koinInject()
        val authState by LocalNavigator.currentOrThrow
            .getNavigatorScreenModel<AuthenticationScreenModel>()
            .state.collectAsStateWithLifecycle()
        val userState by userData.state.collectAsStateWithLifecycle()
        // A missing local user id is passed to the tour as an empty string rather than null.
        val userId = authState.localUserId.orEmpty()
        val inventoryTourSteps =
            listOf(
                TourStep(
                    title = "Inventory",
                    description =
                        "See what you have, what's running low, and what needs attention. " +
                                "This is where your physical stock lives.",
                ),
                TourStep(
                    title = "Add Items",
                    description = "Tap the + button to record new stock arriving into your inventory.",
                ),
                TourStep(
                    title = "Adjust Stock",
                    description = "Found new stock or a count is off? Use Adjust Stock to correct it.",
                ),
            )
        val coroutineScope = rememberCoroutineScope()
        // Both access flags start false, so gated features stay off until the flows emit.
        val hasGrowthAccess by userData.hasGrowthAccess.collectAsStateWithLifecycle(initialValue = false)
        val hasFullAccess by userData.hasFullAccess.collectAsStateWithLifecycle(initialValue = false)
        var isRefreshing by remember { mutableStateOf(false) }
        // Keyed on isGlobalSyncIdle, so this runs each time that flag flips. The graph-synced
        // check reads the current state value, and the indicator is cleared only if a refresh is
        // pending. If the graph is not yet synced on that flip, isRefreshing stays true until a
        // later flip finds it synced.
        LaunchedEffect(userData.state.collectAsStateWithLifecycle().value.isGlobalSyncIdle) {
            if (userData.state.value.isGraphSynced && isRefreshing) {
                // Keeps the spinner up for another 500 ms after sync settles, so a fast sync still
                // shows visible feedback.
                delay(500)
                isRefreshing = false
            }
        }
        // Sets isRefreshing before anything else, so the indicator shows even when no business is
        // loaded. The hint and the user sync request still fire without a businessId, but no data
        // fetches run.
        val onRefresh = {
            isRefreshing = true
            val businessId = businessState.businessId
            if (businessId != null) {
                productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
                // Fetches below this check need a selected inventory. Products and expenses are
                // fetched for the business either way.
                if (selectedInventoryId != null) {
                    // Only restaurant and manufacturing businesses fetch raw materials.
                    if (businessType == BusinessType.RestaurantStore ||
                        businessType == BusinessType.ManufacturingStore
                    ) {
                        rawMaterialScreenModel.onAction(RawMaterialAction.FetchRawMaterials(businessId))
                    }
                    productScreenModel.onAction(ProductAction.FetchAllProductUpdates(businessId))
                    stockAdjustmentScreenModel.onAction(StockAdjustmentAction.FetchRequests(businessId))
                }
                expenseScreenModel.onAction(ExpenseAction.FetchExpenses(businessId))
            }
            hintScreenModel.onAction(PullRefreshHintAction.Pulled)
            backgroundSyncManager.requestUserSyncNow()
        }
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize()
        ) {
            TourOverlay(
                screenName = TourScreen.INVENTORY.key,
                userId = userId,
                steps = inventoryTourSteps,
                onboardingScreenModel = onboardingScreenModel
            ) {
                val businessId = businessState.businessId
                // Content renders only once both ids exist. Until then the refresh box and
                // overlays show over an empty area.
                if (businessId != null && selectedInventoryId != null) {
                    InventoryContent(
                        businessId = businessId,
                        inventoryId = selectedInventoryId,
                        businessType = businessType,
                        productUiState = productState,
                        productScreenModel = productScreenModel,
                        rawMaterialUiState = rawMaterialState,
                        rawMaterialScreenModel = rawMaterialScreenModel,
                        facetFlowUiState = facetFlowState,
                        facetFlowScreenModel = facetFlowScreenModel,
                        stockAdjustmentUiState = stockAdjustmentState,
                        stockAdjustmentScreenModel = stockAdjustmentScreenModel,
                        expenseUiState = expenseState,
                        expenseScreenModel = expenseScreenModel,
                        userUiState = userState,
                        authUiState = authState,
                        userScreenModel = userScreenModel,
                        coroutineScope = coroutineScope,
                        hasGrowthAccess = hasGrowthAccess,
                        hasFullAccess = hasFullAccess,
                        initialType = initialType,
                        openAddDialogOnLaunch = openAddDialogOnLaunch,
                        openCategoryDialogOnLaunch = openCategoryDialogOnLaunch
                    )
                }
            }
            // Declared after the tour overlay, so it draws on top of it within the box.
            PullRefreshHintOverlay(hintState, hintScreenModel::onAction)
        }
    }
}
