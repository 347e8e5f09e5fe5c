/*
 * Builds the screen for adding an inventory entry of the chosen type (product, raw material or
 * expense) to one business and inventory. Content gets six Koin screen models and collects their
 * state flows. It passes those states and a set of callbacks to AddInventoryFullScreen, which
 * turns user input into create actions on the product, expense and raw material models. Event
 * changes drive snackbar effects, and save results plus a local flag drive an effect that may pop
 * the navigator. An effect keyed on the ids loads the data the form needs.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.inventory.dialog.AddInventoryFullScreen
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseEvent
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel

/**
 * Demande d'ajout d'article : type + ids.
 */
data class AddInventoryScreen(
    val businessId: String,
    val inventoryId: String,
    val businessType: BusinessType,
    val selectedType: InventoryType,
) : Screen {

    /**
     * Content recomposes whenever any collected state emits, but each LaunchedEffect below
     * restarts only when its own keys change.
     */
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Each model comes from koinScreenModel, so it is tied to this screen's lifecycle in the
        // navigator and is not recreated on each recomposition.
        val productSM = koinScreenModel<ProductScreenModel>()
        val rawMaterialSM = koinScreenModel<RawMaterialScreenModel>()
        val facetSM = koinScreenModel<FacetFlowScreenModel>()
        val expenseSM = koinScreenModel<ExpenseScreenModel>()
        val userSM = koinScreenModel<UserScreenModel>()
        val authSM = koinScreenModel<AuthenticationScreenModel>()

        val productState by productSM.state.collectAsState()
        val rawMaterialState by rawMaterialSM.state.collectAsState()
        val facetState by facetSM.state.collectAsState()
        val expenseState by expenseSM.state.collectAsState()
        val auth by authSM.state.collectAsState()
        val userType by userSM.state.collectAsState()
        // This scope is handed to the full-screen composable and is cancelled when Content leaves
        // the composition.
        val coroutineScope = rememberCoroutineScope()

        // The three snackbar effects and the composable share this one host, so messages from
        // different models queue on the same host.
        val snackbarHostState = remember { SnackbarHostState() }

        // The MutableState object is kept next to the delegated var so the dismiss helper can read
        // and reset the same flag that the onInventoryAdded callback sets.
        val dismissAfterSaveState = remember { mutableStateOf(false) }
        var dismissAfterSave by dismissAfterSaveState

        // These holders always return the newest state. Long-running effects can read them without
        // taking the whole state as a key and restarting on every change.
        val productStateHolder = rememberUpdatedState(productState)
        val expenseStateHolder = rememberUpdatedState(expenseState)
        val facetStateHolder = rememberUpdatedState(facetState)

        // A new event value restarts each effect and cancels a showSnackbar still suspended for
        // the previous event; the event is consumed once its snackbar is gone.
        LaunchedEffect(productState.event) { productSnackbarEffect(snackbarHostState, productSM, productStateHolder) }
        LaunchedEffect(expenseState.event) { expenseSnackbarEffect(snackbarHostState, expenseSM, expenseStateHolder) }
        LaunchedEffect(facetState.event) { facetFlowSnackbarEffect(snackbarHostState, facetSM, facetStateHolder) }

        // Pops once a save that asked to close is reported by the product or expense state; the
        // flag is cleared first so the screen is popped only once.
        LaunchedEffect(productState.dismissAfterSave, expenseState.dismissAfterSave, dismissAfterSave) {
            // The call is qualified with its package so it resolves to the package-level function
            // and not to the local dismissAfterSave flag declared above.
            com.garmenix.project.ui.screens.inventory.dismissAfterSave(navigator, dismissAfterSaveState, productStateHolder, expenseStateHolder)
        }

        // Keyed on the ids only, so changing selectedType alone does not reload.
        LaunchedEffect(businessId, inventoryId) {
            // The screen itself is passed, which gives the loader its ids, business type and
            // selected type.
            loadInventoryData(facetSM, this@AddInventoryScreen, productSM, rawMaterialSM)
        }

        // onInventoryAdded ignores results when closeAfterSave is false. When it is true, an
        // expense always sets the flag, a product sets it only when it is a service, and anything
        // else leaves the screen open. For example, a non-service product saved with
        // closeAfterSave true keeps dismissAfterSave false. A missing current user id becomes an
        // empty string for product creation. A null business id for a raw material falls back to
        // this screen's businessId.
        AddInventoryFullScreen(
            onDismiss = { navigator.pop() },
            onInventoryAdded = { created, closeAfterSave ->
                if (!closeAfterSave) return@AddInventoryFullScreen
                when (created) {
                    is ExpenseDomain -> dismissAfterSave = true
                    is ProductDomain -> {
                        if (created.isService) {
                            // Setting the flag changes one of the dismiss effect's keys, which
                            // restarts that effect.
                            dismissAfterSave = true
                        }
                    }
                    else -> {}
                }
            },
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            onAddProductItem = { product, bi, bytes ->
                val uid = auth.currentUserId ?: ""
                productSM.onAction(
                    ProductAction.CreateProductItem(
                        product,
                        bi,
                        uid,
                        bytes,
                    ),
                )
            },
            selectedType = selectedType,
            onClickAddExpense = { item, bytes ->
                expenseSM.onAction(
                    ExpenseAction.CreateExpense(
                        item = item,
                        imageBytes = bytes,
                    ),
                )
            },
            facetFlowState = facetState,
            facetFlowScreenModel = facetSM,
            productState = productState,
            productScreenModel = productSM,
            rawMaterialState = rawMaterialState,
            onClickAddRawMaterial = { item, id ->
                rawMaterialSM.onAction(
                    RawMaterialAction.CreateRawMaterial(rawMaterial = item, businessId = id ?: businessId)
                )
            },
            authState = auth,
            scope = coroutineScope,
            userState = userType,
            snackbarHostState = snackbarHostState
        )
    }
}
