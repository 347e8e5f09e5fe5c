/*
 * Puts a PIN check in front of protected dashboard screens. A caller records the wanted
 * destination in a shared DashboardSecureNavigationState, and this gate then shows the PIN dialog.
 * After a correct PIN, the gate pushes the matching screen onto the root navigator and clears the
 * state. Accounts and Customers open the Growth subscription screen instead when hasGrowthAccess
 * is false.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.accounts.AccountsScreen
import com.garmenix.project.ui.screens.approvals.ApprovalsScreen
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.dashboard.models.SecureNavigationAction
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.customers.CustomersScreen
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.productinsights.ProductInsightsScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserUiState

@Composable
fun rememberDashboardSecureNavigationState(): DashboardSecureNavigationState {
    // remember keeps one state instance across recompositions, so a pending request survives until
    // the gate reads it.
    return remember { DashboardSecureNavigationState() }
}

@Composable
fun DashboardSecureNavigationGate(
    state: DashboardSecureNavigationState,
    navigator: Navigator,
    hasGrowthAccess: Boolean,
    userState: UserUiState,
    onAction: (UserAction) -> Unit,
    currentUser: UserDomain,
    authState: AuthenticationUiState
) {
    // Screens are pushed on the navigator from LocalRootNavigator, not on the navigator parameter;
    // currentOrThrow throws when no value is provided.
    val rootNavigator = LocalRootNavigator.currentOrThrow

    // PIN Verification Dialog
    if (state.showPinVerification && state.pendingAction != null) {
        // The dialog is composed only while both fields are set, so dismiss removes it on the next
        // recomposition. A failed check leaves the state unchanged and the dialog open.
        PinVerificationDialog(
            onDismiss = state::dismiss,
            onPinVerified = { isVerified ->
                if (isVerified) {
                    // Navigate to the secure destination
                    when (state.pendingAction) {
                        SecureNavigationAction.INVENTORY_UPDATES -> rootNavigator.push(StockTrackerScreen())
                        SecureNavigationAction.APPROVALS -> rootNavigator.push(ApprovalsScreen())
                        // Example: with hasGrowthAccess false, a verified ACCOUNTS request opens
                        // SubscriptionScreen("Growth") rather than AccountsScreen.
                        SecureNavigationAction.ACCOUNTS -> if (hasGrowthAccess) {
                            rootNavigator.push(AccountsScreen())
                        } else {
                            rootNavigator.push(SubscriptionScreen("Growth"))
                        }
                        SecureNavigationAction.PRODUCT_INSIGHTS -> rootNavigator.push(ProductInsightsScreen())
                        SecureNavigationAction.EXPENSES -> rootNavigator.push(ExpenseScreen())
                        SecureNavigationAction.CUSTOMERS ->  if (hasGrowthAccess) {
                            rootNavigator.push(CustomersScreen())
                        } else {
                            rootNavigator.push(SubscriptionScreen("Growth"))
                        }
                        // pendingAction is nullable, so the when needs this branch to be
                        // exhaustive; it pushes nothing.
                        null -> {
                        }
                    }
                    // Clear pending action and close dialog
                    state.dismiss()
                }
            },
            userState = userState,
            onUserAction = onAction,
            user = currentUser,
            authState = authState,
        )
    }
}
