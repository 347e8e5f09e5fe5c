/*
 * Shows the kitchen display screen. It gets four screen models from Koin and collects the user,
 * business and order state. Once a business id is known, it starts realtime order observation. It
 * passes the themed kitchen content to ScreenAccessGate, with the user state and the
 * MANAGE_KITCHEN action. That content shows the business name, today's orders and a sign-out
 * callback.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate

class KitchenDisplayScreen : Screen {
    @Composable
    override fun Content() {
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val orderScreenModel = koinScreenModel<OrderScreenModel>()
        // Built directly here, not resolved through Koin like the screen models above.
        val accessManager = AccessManagerUseCase()
        val navigator = LocalNavigator.currentOrThrow

        val userState by userScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val orderState by orderScreenModel.state.collectAsState()
        val businessId = businessState.businessId
        // The initial value is null, so the business name passed below stays null until this flow
        // emits.
        val activeBusiness by businessScreenModel.activeBusinessFlow.collectAsState(null)

        // Start realtime order updates once the business is known.
        LaunchedEffect(businessId) {
            // The effect is keyed on businessId, so it runs again whenever the id changes. This
            // check skips the run while the id is still null and sends the realtime request once a
            // real id arrives.
            if (businessId != null) {
                orderScreenModel.onAction(OrderAction.ObserveOrdersRealtime(businessId))
            }
        }

        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_KITCHEN
        ) {
            KitchenDisplayTheme {
                KitchenDisplayContent(
                    businessName = activeBusiness?.name,
                    orders = orderState.todayOrders,
                    onLogout = {
                        authenticationScreenModel.onAction(AuthenticationAction.SignOut)
                    }
                )
            }
        }
    }

    override val key: ScreenKey
        get() = super.key
}
