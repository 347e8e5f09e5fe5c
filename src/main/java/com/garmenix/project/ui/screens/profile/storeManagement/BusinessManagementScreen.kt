/*
 * Builds the business management page by combining six Koin-provided screen models and turning
 * their collected states into one content call. Data moves in a chain through keyed effects: a
 * known owner id triggers the business fetch, and the fetched list then triggers logo loading and
 * one stats request per business. When any of the businesses, users or stats change, the
 * per-business card map is rebuilt. All content sits inside ScreenAccessGate with the
 * MANAGE_BUSINESS action. A finished fetch that returns no businesses shows the empty-state view
 * in place of the full content.
 */
package com.garmenix.project.ui.screens.profile.storeManagement

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.EmptyBusinessState
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.profile.composables.businessManagement.BusinessManagementScreenContent
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.ScreenAccessGate

class BusinessManagementScreen : Screen {

    @Composable
    override fun Content() {
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val orderScreenModel = koinScreenModel<OrderScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val storeLogoScreenModel = koinScreenModel<StoreLogoScreenModel>()

        // ── State collection ──────────────────────────────────────────
        val storeLogoState by storeLogoScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val authState by authScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val orderState by orderScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // ── Navigation ────────────────────────────────────────────────
        val navigator = LocalNavigator.currentOrThrow

        // The instance is remembered so that every recomposition passes the same
        // AccessManagerUseCase object to the gate.
        val accessManager = remember { AccessManagerUseCase() }

        // This check is not remembered, so it runs again on each recomposition with the current
        // subscription status and business count. When a new business is added, the count rises
        // and can turn canAddBusiness from true to false.
        val businessEntitlement = EntitlementUseCase.check(
            feature = GatedFeature.AddBusiness,
            status = subscriptionState.status,
            currentCount = businessState.businesses.size
        )
        val canAddBusiness = businessEntitlement.isAllowed

        // ── Derived business card data ────────────────────────────────
        var businessDataMap by remember { mutableStateOf<Map<String, BusinessCardData>>(emptyMap()) }

        // ── Side effects ──────────────────────────────────────────────
        val ownerId = userState.currentOwner?.userId
        // The key is only the owner id, so changes elsewhere in the user state do not fetch the
        // businesses again. While the id is null the effect still runs but sends nothing. When the
        // id becomes non-null the key changes and the effect runs again.
        LaunchedEffect(ownerId) {
            syncOwnerBusinesses(
                userState = userState,
                businessScreenModel = businessScreenModel
            )
        }

        // The effect is keyed on both the current business id and the list. If the list arrives
        // before a current business is chosen, nothing is loaded until businessId is set.
        LaunchedEffect(businessState.businessId, businessState.businesses) {
            syncStoreLogos(
                businessState = businessState,
                storeLogoScreenModel = storeLogoScreenModel
            )
        }

        // Each change to the businesses list sends requests for every business again, not only for
        // new ones. For example, going from two to three businesses sends three LoadBusinessStats
        // actions.
        LaunchedEffect(businessState.businesses) {
            loadBusinessStats(
                businessState = businessState,
                orderScreenModel = orderScreenModel
            )
        }

        // The map starts empty and is rebuilt when any of the three keys changes. Cards built
        // before the stats arrive show zero sales and are refreshed once businessStatsById
        // updates.
        LaunchedEffect(businessState.businesses, userState.usersList, orderState.businessStatsById) {
            businessDataMap = mapBusinessCards(
                businessState = businessState,
                orderState = orderState,
                userState = userState
            )
        }

        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_BUSINESS
        ) {

            // ── Quick add if no businesses ────────────────────────────
            if (!businessState.isLoading && businessState.businesses.isEmpty() && businessState.businessesFetched) {
                // All three conditions must hold, so the empty state does not appear during
                // loading or before the first fetch has finished. The return then skips the rest
                // of the gated content.
                EmptyBusinessState(onAddBusiness = { businessScreenModel.onAction(BusinessAction.ToggleShowAddBusiness(true)) })
                return@ScreenAccessGate
            }

            // Keying on the model keeps the same function reference across recompositions as long
            // as the model stays the same.
            val storeLogoFunction = remember(storeLogoScreenModel) {
                storeLogoScreenModel::onAction
            }

            val onSubscribe = remember(navigator, businessEntitlement) {
                {
                    // If the entitlement names no upgrade tier, the subscription screen opens with
                    // "Pro" preselected.
                    val targetTier = businessEntitlement.upgradeTier ?: "Pro"
                    navigator.push(SubscriptionScreen(preselectedTier = targetTier))
                }
            }

            // ── Content ───────────────────────────────────────────────
            BusinessManagementScreenContent(
                businessScreenModel = businessScreenModel,
                businessState = businessState,
                navigator = navigator,
                userState = userState,
                businessDataMap = businessDataMap,
                userScreenModel = userScreenModel,
                authState = authState,
                orderScreenModel = orderScreenModel,
                storeLogoState = storeLogoState,
                createStoreLogoFunction = storeLogoFunction,
                canAddBusiness = canAddBusiness,
                onSubscribe = onSubscribe
            )
        }
    }
}

/** Loads all businesses of the owner; nothing is sent while the owner is unknown. */
private fun syncOwnerBusinesses(userState: UserUiState, businessScreenModel: BusinessScreenModel) {
    // A request is sent only when both currentOwner and its userId are non-null.
    userState.currentOwner?.userId?.let { ownerId ->
        businessScreenModel.onAction(BusinessAction.GetAllBusinesses(ownerId = ownerId))
    }
}

/** Loads the store logos of all businesses once a current business is set. */
private fun syncStoreLogos(businessState: BusinessUiState, storeLogoScreenModel: StoreLogoScreenModel) {
    // A null current business ends the call without loading anything. Otherwise the ids of all
    // businesses are sent along with the current one.
    val currentBusinessId = businessState.businessId ?: return
    storeLogoScreenModel.onAction(
        StoreLogoAction.Load(
            currentBusinessId = currentBusinessId,
            businessIds = businessState.businesses.map { it.businessId },
        )
    )
}

/** One stats request per business; an empty list sends none. */
private fun loadBusinessStats(businessState: BusinessUiState, orderScreenModel: OrderScreenModel) {
    // Requests are not deduplicated, so a business id that appears twice is requested twice.
    businessState.businesses.forEach { business ->
        orderScreenModel.onAction(OrderAction.LoadBusinessStats(businessId = business.businessId))
    }
}

/** Card figures per business id: staff count from the users list, sales from the loaded stats. */
private fun mapBusinessCards(
    businessState: BusinessUiState,
    orderState: OrderUiState,
    userState: UserUiState,
): Map<String, BusinessCardData> = businessState.businesses.associate { business ->
    val stats = orderState.businessStatsById[business.businessId]
    // A business with no entry in businessStatsById gets zero for all three sales figures. Its
    // staff count still comes from the users list. For example, two users with businessId "b1" and
    // no stats for "b1" give staffCount 2 and totalSales 0. Because associate is used, when two
    // businesses share an id the later one's card replaces the earlier one's.
    business.businessId to BusinessCardData(
        staffCount = userState.usersList.count { it.businessId == business.businessId },
        totalSales = stats?.monthlySales ?: 0,
        allTimeSales = stats?.allTimeSales ?: 0,
        todayOrdersCount = stats?.todayOrdersCount ?: 0,
    )
}
