/*
 * Shows the orders screen of the app as a Voyager screen that pulls its screen models from Koin
 * and hands their state to OrderContent. Business, user, auth and onboarding state are collected
 * alongside the order and return state. Changes to the selected business id fetch that business's
 * orders and start the pull-to-refresh hint once a user id is known. One-shot events from the
 * order and return models are turned into snackbars or navigation by keyed LaunchedEffects. The
 * content sits behind a MANAGE_ORDERS access gate, inside a pull-to-refresh box and a guided tour
 * overlay, with the hint overlay drawn on top.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler
import com.garmenix.project.ui.screens.composables.order.OrderContent
import com.garmenix.project.ui.screens.composables.order.exchange.ExchangeCreditKeptDialog
import com.garmenix.project.ui.screens.onboarding.ORDERS_EXPORT_TARGET
import com.garmenix.project.ui.screens.onboarding.ORDERS_VIEW_TOGGLE_TARGET
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnEvent
import com.garmenix.project.ui.screens.orders.returns.OrderReturnScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate

import org.koin.compose.koinInject

/**
 * Stateless screen with no constructor arguments; all state comes from the screen models resolved
 * inside Content.
 */
class OrderScreen : Screen {
    /**
     * Composable de la pantalla de ordenes.
     *
     * Se conecta al [OrderScreenModel] para obtener estado y reacciones,
     * y delega el renderizado de UI al composable [OrderContent].
     * Tambien configura auto-fetch de ordenes cuando cambia el negocio.
     *
     * Flujo:
     * - Al cambiar el negocio sincronizado, obtiene sus ordenes
     * - Muestra indicador de carga mientras se obtienen las ordenes
     * - Muestra snackbar en caso de error
     */
    @Composable
    override fun Content() {
        // Record a view of this screen.
        RecordScreenView(ScreenViewKey.ORDERS)
        // koinScreenModel ties each of these models to this screen's lifecycle, so they survive
        // recomposition and are not recreated on each pass.
        val screenModel = koinScreenModel<OrderScreenModel>()
        val orderReturnScreenModel = koinScreenModel<OrderReturnScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val onboardingScreenModel = koinScreenModel<OnboardingScreenModel>()
        // Inyectar CatalogScreenModel desde Koin, no ligado a esta pantalla
        val catalogScreenModel = koinInject<CatalogScreenModel>()
        // Shared pull-to-refresh guidance.
        val hintScreenModel = koinScreenModel<PullRefreshHintScreenModel>()
        // Hint state is collected here so the overlay at the bottom redraws when the nudge is
        // shown or dismissed.
        val hintState by hintScreenModel.state.collectAsState()
        // The sync manager is used only by the pull gesture, which asks for an immediate user sync
        // next to the order fetch.
        val backgroundSyncManager = koinInject<BackgroundSyncManager>()

        // The State holder is kept next to its delegated value so the effect helpers can read the
        // current state after they suspend, instead of the value captured when the effect started.
        val orderStateHolder = screenModel.state.collectAsState()
        val orderState by orderStateHolder
        // Same split as for orders: the holder goes to the return event effect, and the plain
        // value goes to OrderContent.
        val returnStateHolder = orderReturnScreenModel.state.collectAsState()
        val returnState by returnStateHolder
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        // Starts as null until the flow emits, so OrderContent must accept a missing active
        // business and business type.
        val activeBusiness by businessState.activeBusiness.collectAsState(null)
        val authState by authenticationScreenModel.state.collectAsState()
        // With no signed-in user the id falls back to an empty string, and the blank check below
        // then skips the hint registration.
        val currentUserId = authState.currentUserId ?: ""

        // remember keeps one AccessManagerUseCase for the whole composition, shared by the access
        // gate and the tab access-lost handler. That handler is wrapped so a null role is ignored
        // rather than forwarded.
        val accessManager = remember { AccessManagerUseCase() }
        val navigator = LocalNavigator.currentOrThrow
        val tabNavigator = LocalTabNavigator.current
        // Two separate hosts keep order snackbars and return snackbars apart, so one kind of
        // message does not queue behind the other.
        val snackbarHostState = remember { SnackbarHostState() }
        val returnSnackbarHostState = remember { SnackbarHostState() }
        // Estado del indicador visual de pull-to-refresh
        var isRefreshing by remember { mutableStateOf(false) }

        // This effect restarts whenever the return event changes, cancelling the running body.
        // ConsumeEvent therefore always comes last in each branch, so a suspended showSnackbar or
        // the tab switch is not cut short by its own clearing.
        LaunchedEffect(returnState.event) {
            // Receives the return screen model, the order and catalog models and the tab
            // navigator, so a return event can touch orders, the catalog and the current tab.
            orderReturnEventEffect(
                returnScreenModel = orderReturnScreenModel,
                returnSnackbarHostState = returnSnackbarHostState,
                orderScreenModel = screenModel,
                catalogScreenModel = catalogScreenModel,
                tabNavigator = tabNavigator,
                returnState = returnStateHolder,
            )
        }

        // Cerrar el indicador de pull-to-refresh cuando termina la carga
        LaunchedEffect(orderState.loading) {
            // This effect only clears the indicator; it is set to true only in onRefresh. For
            // example, a pull sets it to true, and when the fetch later reports loading as false
            // it goes back to false.
            if (!orderState.loading) {
                isRefreshing = false
            }
        }

        // Mostrar error como snackbar
        LaunchedEffect(orderState.event) {
            // Keyed on the event, so each new event relaunches the effect and any snackbar still
            // suspended for the previous event is cancelled.
            showOrderEventSnackbar(snackbarHostState, screenModel, orderStateHolder)
        }

        // Auto-fetch ordenes cuando cambia el negocio sincronizado.
        LaunchedEffect(businessState.businessId) {
            // With no business selected nothing is fetched. Switching from business A to B
            // relaunches the effect and fetches B's orders.
            val id = businessState.businessId ?: return@LaunchedEffect
            // This also runs on first composition whenever a business is already selected, so
            // opening the screen loads its orders without a pull.
            screenModel.onAction(OrderAction.FetchOrders(id))
        }

        // Register this screen's pull-to-refresh nudge.
        LaunchedEffect(businessState.businessId, currentUserId) {
            // Keyed on both values, so the hint is registered again when either the business or
            // the user changes, and only when both are present.
            if (currentUserId.isNotBlank() && businessState.businessId != null) {
                // The orders tour key is passed so the hint model can relate the nudge to this
                // screen's guided tour.
                hintScreenModel.onAction(
                    PullRefreshHintAction.Start(
                        businessId = businessState.businessId.orEmpty(),
                        userId = currentUserId,
                        tourScreenKey = TourScreen.ORDERS.key,
                    )
                )
            }
        }

        // Show the exchange-credit follow-up dialog while a prompt is pending.
        orderState.exchangeCreditPrompt?.let { offer ->
            ExchangeCreditKeptDialog(
                prompt = offer,
                isSaving = orderState.isKeepingExchangeCredit,
                onKeep = { name, phone ->
                    screenModel.onAction(
                        OrderAction.KeepExchangeCreditAndDelete(
                            name,
                            phone,
                        )
                    )
                },
                onKeepCodeOnly = {
                    screenModel.onAction(
                        OrderAction.KeepExchangeCreditAndDelete(
                            null,
                            null,
                        )
                    )
                },
                onDismiss = {
                    screenModel.onAction(OrderAction.DismissExchangeCreditPrompt)
                },
            )
        }

        // Gate the screen behind the MANAGE_ORDERS permission.
        ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_ORDERS,
            onAccessLost = rememberTabAccessLostHandler(accessManager).let { onLost -> { role -> role?.let(onLost) } },
        ) {
        // PullToRefreshBox envuelve el contenido para agregar gesto de jalar para actualizar.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isRefreshing = true
                val businessId = businessState.businessId
                if (businessId != null) {
                    // With no business the fetch is skipped. The hint is still marked as pulled
                    // and a user sync is still requested, and the spinner stays on until loading
                    // next reports false.
                    screenModel.onAction(OrderAction.FetchOrders(businessId))
                }
                hintScreenModel.onAction(PullRefreshHintAction.Pulled)
                backgroundSyncManager.requestUserSyncNow()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Contenido principal de ordenes envuelto en el overlay de tour guiado
            // del modulo.
            TourOverlay(
                screenKey = TourScreen.ORDERS.key,
                userId = currentUserId,
                steps = listOf(
                    TourStep(
                        title = "Switch how orders look",
                        description = "Grid for a quick scan, List or Table for reconciling at the end of the day.",
                        target = ORDERS_VIEW_TOGGLE_TARGET,
                    ),
                    TourStep(
                        title = "Send orders to Excel",
                        description = "Export downloads the orders in this date range as a spreadsheet.",
                        target = ORDERS_EXPORT_TARGET,
                    ),
                ),
                onboardingScreenModel = onboardingScreenModel,
            ) {
                // Receives the order actions and the return actions as separate callbacks. An
                // upgrade click from order history pushes the subscription screen with the tier it
                // reports.
                OrderContent(
                    orderState = orderState,
                    onAction = screenModel::onAction,
                    userScreenModel = userScreenModel,
                    userState = userState,
                    navigator = navigator,
                    businessId = businessState.businessId,
                    businessType = activeBusiness?.businessType,
                    authState = authState,
                    externalSnackbarHostState = snackbarHostState,
                    catalogScreenModel = catalogScreenModel,
                    activeBusiness = activeBusiness,
                    onUpgradeHistoryClick = {
                        navigator.push(SubscriptionScreen(preselectedTier = it))
                    },
                    returnState = returnState,
                    onReturnAction = orderReturnScreenModel::onAction,
                    returnSnackbarHostState = returnSnackbarHostState,
                )
            }

            // Placed after TourOverlay in the box, so it is drawn above the order content and the
            // tour.
            PullRefreshHintOverlay(
                state = hintState,
                onAction = hintScreenModel::onAction,
            )
        }
        }
    }

}
