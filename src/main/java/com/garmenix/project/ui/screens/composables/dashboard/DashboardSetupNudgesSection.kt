/*
 * Shows a stack of setup banners on the dashboard, one for each true flag in the given
 * DashboardSetupNudges. Each banner gets its own icon and copy, plus the caller's action and
 * dismiss callbacks. The section holds no state of its own: it reads the flags on each
 * recomposition and passes the callbacks straight through.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.PointOfSale
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.SetupNudgeBanner

/**
 * A banner stays up while its flag is true, so dismissing one only hides it once the caller's
 * handler changes the flags it passes back in.
 */
@Composable
fun DashboardSetupNudgesSection(
    nudges: DashboardSetupNudges,
    onInventoryClick: () -> Unit,
    onInventoryDismiss: () -> Unit,
    onFirstSaleClick: () -> Unit,
    onFirstSaleDismiss: () -> Unit,
    onFlowCategoryClick: () -> Unit,
    onFlowCategoryDismiss: () -> Unit,
    onExpenseClick: () -> Unit,
    onExpenseDismiss: () -> Unit
) {
    // Banners always appear in this fixed order. Any mix of the four can show at once, and if no
    // flag is set the section emits nothing.
    if (nudges.showInventoryNudge) {
        SetupNudgeBanner(
            icon = Icons.Outlined.Inventory2,
            title = "No inventory yet",
            subtitle = "Add your first product or raw material to start taking orders.",
            onAction = onInventoryClick,
            onDismiss = onInventoryDismiss
        )
    }
    if (nudges.showFirstSaleNudge) {
        SetupNudgeBanner(
            icon = Icons.Outlined.PointOfSale,
            title = "Start your first sale",
            subtitle = "Your products are ready. Open the catalog to ring up your first order.",
            onAction = onFirstSaleClick,
            onDismiss = onFirstSaleDismiss
        )
    }
    if (nudges.showFlowCategoryNudge) {
        SetupNudgeBanner(
            icon = Icons.Outlined.AccountTree,
            title = "No categories set up",
            subtitle = "Organise your catalog into categories so items are easy to find.",
            onAction = onFlowCategoryClick,
            onDismiss = onFlowCategoryDismiss
        )
    }
    // Each pair of lambdas goes to its banner unchanged, so a swapped parameter would silently
    // wire the wrong action.
    if (nudges.showExpenseNudge) {
        SetupNudgeBanner(
            icon = Icons.Outlined.Receipt,
            title = "No expenses yet",
            subtitle = "Track your business expenses to see accurate profit numbers here.",
            onAction = onExpenseClick,
            onDismiss = onExpenseDismiss
        )
    }
}
