/*
 * Declares the Inventory tab and turns pending requests held by an injected
 * InventoryTabIntentRouter into navigation on the tab's own navigator. The router's flows are
 * collected as Compose state. A pending type rebuilds the stack around a configured
 * InventoryScreen. A pending expense-sheet flag pushes an ExpenseScreen. In both paths navigation
 * happens before the router is told to consume the request.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import org.koin.compose.koinInject

object InventoryTab : Tab {

    override val options: TabOptions
        @Composable
        get() = TabOptions(
            index = 3u,
            title = "Inventory"
        )

    @Composable
    override fun Content() {
        val intentRouter: InventoryTabIntentRouter = koinInject()
        val pendingType by intentRouter.pendingType.collectAsState()
        val pendingOpenAddDialog by intentRouter.pendingOpenAddDialog.collectAsState()
        val pendingOpenCategoryDialog by intentRouter.pendingOpenCategoryDialog.collectAsState()
        val pendingOpenExpenseSheet by intentRouter.pendingOpenExpenseSheet.collectAsState()

        TabRootNavigator(tab = this, rootScreen = { InventoryScreen() }) { navigator ->
            LaunchedEffect(pendingType, pendingOpenAddDialog, pendingOpenCategoryDialog) {
                // A null type means nothing is pending, so the effect stops here; when a type is
                // set, a change to either dialog flag reruns it.
                val pendingTypeValue = pendingType ?: return@LaunchedEffect
                // replaceAll drops the tab's current stack, so the configured screen becomes the
                // only one.
                navigator.replaceAll(
                    InventoryScreen(
                        initialType = pendingTypeValue,
                        openAddDialogOnLaunch = pendingOpenAddDialog,
                        openCategoryDialogOnLaunch = pendingOpenCategoryDialog
                    )
                )
                intentRouter.consume()
            }

            LaunchedEffect(pendingOpenExpenseSheet) {
                // Also reached when the flag drops back to false after consumption, which exits
                // without navigating.
                if (!pendingOpenExpenseSheet) return@LaunchedEffect
                // push keeps the existing stack, so going back returns to the current screen.
                navigator.push(ExpenseScreen(openAddSheetOnLaunch = true))
                intentRouter.consumeExpenseSheet()
            }
        }
    }

}
