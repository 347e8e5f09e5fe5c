/*
 * Drives the data loading for the business management screen by chaining three keyed effects. The
 * user state supplies the owner, whose id requests that owner's businesses. The business state
 * then supplies the current business id and business list, which trigger the logo load and one
 * stats load per business. Each effect restarts only when its own keys change.
 */
package com.garmenix.project.ui.screens.profile.storeManagement

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel

/**
 * Business Management Screen
 *
 * Loads the owner's businesses, their store logos and their stats.
 */
object BusinessManagementScreen : Screen {
    /**
     * Assigned once when the object is created, so the same key is used every time this screen is
     * shown.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // These screen models come from Koin and are scoped to this screen, so recomposition
        // reuses them.
        val businessScreenModel: BusinessScreenModel = koinScreenModel()
        val userScreenModel: UserScreenModel = koinScreenModel()
        val storeLogoScreenModel: StoreLogoScreenModel = koinScreenModel()
        val orderScreenModel: OrderScreenModel = koinScreenModel()

        val businessState by businessScreenModel.uiState.collectAsState()
        val userState by userScreenModel.uiState.collectAsState()

        // Load all businesses when the owner is known
        LaunchedEffect(userState.currentOwner) {
            // Nothing is requested while the owner or its userId is null; the effect reruns once
            // currentOwner changes.
            userState.currentOwner?.userId?.let { ownerId ->
                businessScreenModel.onAction(BusinessAction.GetAllBusinesses(ownerId = ownerId))
            }
        }

        // Load store logos for all businesses once a current business is set
        LaunchedEffect(businessState.businessId, businessState.businesses) {
            // With no current business, the logo load is skipped; a change to either key reloads
            // logos for every business id.
            val currentBusinessId = businessState.businessId ?: return@LaunchedEffect
            storeLogoScreenModel.onAction(
                StoreLogoAction.Load(
                    currentBusinessId = currentBusinessId,
                    businessIds = businessState.businesses.map { it.businessId }
                )
            )
        }

        // Load stats for all businesses
        LaunchedEffect(businessState.businesses) {
            // Sends one request per business, none for an empty list, and repeats every request
            // whenever the list changes.
            businessState.businesses.forEach { business ->
                orderScreenModel.onAction(OrderAction.LoadBusinessStats(businessId = business.businessId))
            }
        }
    }
}
