/*
 * Shows the subscription plans, lets the user pick a tier and a monthly or annual period, and
 * hands purchase and restore requests to SubscriptionScreenModel through onAction. Model state is
 * collected into the composable, while isAnnual and selectedTier are local remembered state. The
 * selected tier plus isAnnual picks a package from state.offerings, and that package's identifier
 * becomes the bottom bar's purchase callback. One-shot events from the model are shown as
 * snackbars and then consumed, and the plan layout switches between a three-column row and a
 * stacked list at a 960dp width.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.profile.composables.BillingToggle
import com.garmenix.project.ui.screens.profile.composables.CurrentPlanStatusCard
import com.garmenix.project.ui.screens.profile.composables.DesktopPurchaseNotice
import com.garmenix.project.ui.screens.profile.composables.EnterpriseBanner
import com.garmenix.project.ui.screens.profile.composables.PlanCard
import com.garmenix.project.ui.screens.profile.composables.SubscribeBottomBar
import com.garmenix.project.ui.screens.profile.composables.SubscriptionHeader
import com.garmenix.project.ui.screens.profile.composables.SubscriptionReferralDaysComponent
import com.garmenix.project.ui.screens.profile.models.SubscriptionTier
import com.garmenix.project.ui.screens.profile.referral.ReferralScreen
import com.garmenix.project.ui.screens.profile.utils.currentPlanTier
import com.garmenix.project.ui.screens.profile.utils.findPackage
import kotlinx.coroutines.launch

/**
 * preselectedTier is matched case-insensitively against the display names of Starter, Growth and
 * Pro; null or an unmatched name starts the screen with nothing selected.
 */
data class SubscriptionScreen(val preselectedTier: String? = null) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // The screen model is resolved through Koin and shared by every action sent from this
        // screen.
        val screenModel = koinScreenModel<SubscriptionScreenModel>()
        // Each new state emission recomposes the whole content, so every derived value below is
        // recomputed from the latest state.
        val state by screenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Billing starts as monthly; it is held with plain remember, so it is not saved if the
        // composition is recreated.
        var isAnnual by remember { mutableStateOf(false) }
        // For example, preselectedTier "growth" starts with Growth selected and the bottom bar
        // visible, while "enterprise" matches nothing and leaves selectedTier null.
        var selectedTier by remember {
            mutableStateOf(
                preselectedTier?.let { name ->
                    listOf(SubscriptionTier.Starter, SubscriptionTier.Growth, SubscriptionTier.Pro)
                        .firstOrNull { it.displayName.equals(name, ignoreCase = true) }
                },
            )
        }
        // Derived from the loaded status and may be null, in which case no card is marked as the
        // current plan and Growth stays highlighted.
        val currentTier = state.status.currentPlanTier()

        // The plan the user already has can't be selected for purchase.
        LaunchedEffect(currentTier) {
            // This runs on first composition and again whenever currentTier changes, so a
            // preselected tier is dropped once the status shows it is already the user's plan.
            if (currentTier != null && selectedTier == currentTier) {
                selectedTier = null
            }
        }

        // Null when no tier is selected or when offerings hold no package for that tier and
        // billing period; toggling isAnnual switches the lookup without clearing the tier.
        val selectedPackage: SubscriptionPackage? = selectedTier?.let { tier ->
            state.offerings.findPackage(tier, isAnnual)
        }
        val selectedPackageId = selectedPackage?.identifier

        // Keyed on the event, so each new event restarts this block; showSnackbar suspends until
        // the snackbar is dismissed, so ConsumeEvent is sent only afterwards, while events of
        // other types are consumed at once without any snackbar.
        LaunchedEffect(state.event) {
            val event = state.event ?: return@LaunchedEffect
            (event as? SubscriptionEvent.ShowSnackbar)?.let { snackbarHostState.showSnackbar(it.message, duration = it.duration) }
            screenModel.onAction(SubscriptionAction.ConsumeEvent)
        }

        Scaffold(
            bottomBar = {
                AnimatedVisibility(
                    visible = selectedTier != null,
                    enter = slideInVertically { it } + fadeIn(),
                    exit = slideOutVertically { it } + fadeOut(),
                ) {
                    // onPurchase is null unless a package identifier exists and canPurchase is
                    // true; with canPurchase true but no package the label reads "Coming Soon",
                    // and with canPurchase false it reads "Use Mobile App".
                    selectedTier?.let { tier ->
                        SubscribeBottomBar(
                            tier = tier,
                            isAnnual = isAnnual,
                            price = selectedPackage?.priceString,
                            isPurchasing = state.isPurchasing,
                            unavailableLabel = if (state.canPurchase) "Coming Soon" else "Use Mobile App",
                            onPurchase = selectedPackageId?.takeIf { state.canPurchase }?.let { id ->
                                { screenModel.onAction(SubscriptionAction.Purchase(id)) }
                            },
                        )
                    }
                }
            },
            snackbarHost = { OraSnackbarHost(hostState = snackbarHostState) },
        ) { padding ->
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
            ) {
                // For example, a 1024dp width gives the desktop layout with content capped at
                // 1200dp and 32dp side padding, while 400dp gives a 600dp cap and 20dp padding.
                val isDesktop = maxWidth >= 960.dp
                val contentMaxWidth = if (isDesktop) 1200.dp else 600.dp
                val horizontalPadding = if (isDesktop) 32.dp else 20.dp

                // The outer column fills the box and scrolls, and the inner column below is capped
                // in width and centred inside it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        modifier = Modifier
                            .widthIn(max = contentMaxWidth)
                            .padding(horizontal = horizontalPadding)
                            .padding(top = 56.dp, bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        SubscriptionHeader()

                        // Status, referral, notice and toggle blocks are capped at 560dp, narrower
                        // than the plan cards, so they stay readable on wide screens.
                        Box(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
                            CurrentPlanStatusCard(
                                status = state.status,
                                currentPlanTier = currentTier,
                                onManagePlan = {
                                    scope.launch {
                                        snackbarHostState.showSnackbar("Subscription management is coming soon")
                                    }
                                },
                            )
                        }

                        Box(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
                            // Inviting a friend pushes ReferralScreen onto the navigator stack, so
                            // pressing back returns here.
                            SubscriptionReferralDaysComponent(
                                freeDays = state.referralFreeDays,
                                onRequestInviteFriend = { navigator.push(ReferralScreen()) },
                            )
                        }

                        // When canPurchase is false, the default notice is shown and
                        // storeUnavailable is not checked; the store message appears only when
                        // purchasing is allowed but the store reports it cannot be used.
                        if (!state.canPurchase) {
                            Box(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
                                DesktopPurchaseNotice()
                            }
                        } else if (state.storeUnavailable) {
                            Box(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
                                DesktopPurchaseNotice(
                                    "Purchases aren't available on this device. Make sure you're signed in to the store with an account that can make purchases, then try again.",
                                )
                            }
                        }

                        Box(Modifier.widthIn(max = 560.dp).fillMaxWidth()) {
                            // Changing the period updates the prices shown on every card and the
                            // package chosen for the bottom bar, while the selected tier stays as
                            // it was.
                            BillingToggle(
                                isAnnual = isAnnual,
                                onToggle = { isAnnual = it },
                            )
                        }

                        if (isDesktop) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // In the desktop row each card gets weight 1f, so the three cards
                                // share the width equally; each card receives both its monthly and
                                // annual package so it can show either price.
                                listOf(
                                    SubscriptionTier.Starter,
                                    SubscriptionTier.Growth,
                                    SubscriptionTier.Pro,
                                ).forEach { tier ->
                                    PlanCard(
                                        tier = tier,
                                        isAnnual = isAnnual,
                                        monthlyPackage = state.offerings.findPackage(
                                            tier = tier,
                                            isAnnual = false,
                                        ),
                                        annualPackage = state.offerings.findPackage(
                                            tier = tier,
                                            isAnnual = true,
                                        ),
                                        isHighlighted = tier == SubscriptionTier.Growth && tier != currentTier,
                                        isSelected = selectedTier == tier,
                                        currentTier = currentTier,
                                        isCurrentPlan = tier == currentTier,
                                        onSelect = { selectedTier = tier },
                                        onManageClick = {
                                            scope.launch {
                                                snackbarHostState.showSnackbar("Subscription management is coming soon")
                                            }
                                        },
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                        } else {
                            // On narrow screens the same three cards are stacked vertically,
                            // spaced by the parent's 16dp arrangement and without weights.
                            listOf(
                                SubscriptionTier.Starter,
                                SubscriptionTier.Growth,
                                SubscriptionTier.Pro,
                            ).forEach { tier ->
                                PlanCard(
                                    tier = tier,
                                    isAnnual = isAnnual,
                                    monthlyPackage = state.offerings.findPackage(
                                        tier = tier,
                                        isAnnual = false,
                                    ),
                                    annualPackage = state.offerings.findPackage(
                                        tier = tier,
                                        isAnnual = true,
                                    ),
                                    isHighlighted = tier == SubscriptionTier.Growth && tier != currentTier,
                                    isSelected = selectedTier == tier,
                                    currentTier = currentTier,
                                    isCurrentPlan = tier == currentTier,
                                    onSelect = { selectedTier = tier },
                                    onManageClick = {
                                        scope.launch {
                                            snackbarHostState.showSnackbar("Subscription management is coming soon")
                                        }
                                    },
                                )
                            }
                        }

                        // Restore is offered only when purchasing is allowed, the same condition
                        // that enables the bottom bar's purchase callback.
                        if (state.canPurchase) {
                            TextButton(
                                onClick = { screenModel.onAction(SubscriptionAction.RestorePurchases) },
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                            ) {
                                Text("Restore Purchases")
                            }
                        }

                        EnterpriseBanner()

                        // The bottom spacer grows to 80dp while a tier is selected, which is
                        // exactly when the bottom bar is shown.
                        Spacer(Modifier.height(if (selectedTier != null) 80.dp else 24.dp))
                    }
                }

                // Declared after the scrolling column in the same box, so it is drawn above the
                // content and stays fixed while the content scrolls; tapping it pops this screen
                // off the navigator.
                BackButton(
                    onClick = { navigator.pop() },
                    modifier = Modifier.align(Alignment.TopStart).padding(start = 8.dp, top = 8.dp),
                )
            }
        }
    }
}
