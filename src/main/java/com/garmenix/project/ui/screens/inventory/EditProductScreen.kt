/*
 * A Voyager screen for editing one product of a business. It gets a product screen model and a
 * facet flow screen model from Koin, collects both of their states, and picks the product with the
 * matching id from the observed item or from the product list. Effects keyed on productId start
 * the data load and reset the category edit flag. A save that the editor is waiting on closes the
 * screen once the state reports dismissAfterSave. A spinner shows until the product is found, and
 * then services and goods get separate editors.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.utils.countAllFacetFlowCategories

data class EditProductScreen(
    val productId: String,
    val businessId: String,
    val businessType: BusinessType
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val productScreenModel = koinScreenModel<ProductScreenModel>()
        val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()
        val productState by productScreenModel.state.collectAsState()
        val facetFlowState by facetFlowScreenModel.state.collectAsState()
        val scope = rememberCoroutineScope()
        val productItems by productState.productItemsList.collectAsState(initial = emptyList())
        // The list lookup runs when the observed item is null or has another id. It is remembered
        // per productItems emission, so the list is scanned again only when the list changes.
        val product = productState.productItemObserved?.takeIf { it.id == productId }
            ?: remember(productItems) { productItems.firstOrNull { it.id == productId } }
        // Keyed on productId, so the flag starts at false for each product. The MutableState
        // itself goes to the sync helper, which can read or set it outside composition.
        val hasUserEditedCategoryState = remember(productId) { mutableStateOf(false) }
        var hasUserEditedCategory by hasUserEditedCategoryState
        // These holders let running effects read the latest state without being restarted on every
        // state change.
        val productStateHolder = rememberUpdatedState(productState)
        val facetFlowStateHolder = rememberUpdatedState(facetFlowState)
        val snackbarHostState = remember { SnackbarHostState() }
        var awaitingSave by remember { mutableStateOf(false) }

        // Show pending product events in the snackbar
        LaunchedEffect(productState.event) {
            handleProductSnackbarEvent(snackbarHostState, productScreenModel, productStateHolder)
        }

        // awaitingSave becomes true only through onAwaitingSaveChange. After that, the first of
        // dismissAfterSave or a non-null error clears it, and only dismissAfterSave also pops.
        // Without the awaitingSave check, a dismissAfterSave that is already true on entry would
        // pop the screen at once.
        LaunchedEffect(awaitingSave, productState.dismissAfterSave, productState.error) {
            if (awaitingSave && productState.dismissAfterSave) {
                awaitingSave = false
                navigator.pop()
            } else if (awaitingSave && productState.error != null) {
                awaitingSave = false
            }
        }

        // Initialize screen state
        LaunchedEffect(productId) {
            fetchEditProductData(this@EditProductScreen, productScreenModel, facetFlowScreenModel)
        }

        // Recounted only when either category source changes. A count of 0 keeps the category sync
        // below from running.
        val loadedCategoryCount = remember(
            facetFlowState.facetFlows,
            facetFlowState.allFacetFlowCategories
        ) { countAllFacetFlowCategories(facetFlowState) }

        // Restarts when the product's category, the loaded count or the edit flag changes. A
        // product that loads after the categories, or the reverse, is still synced.
        LaunchedEffect(
            product?.categoryId,
            loadedCategoryCount,
            hasUserEditedCategory
        ) {
            // Selects the product's stored category once the categories have loaded, unless the
            // user already picked one.
            if (loadedCategoryCount > 0) {
                syncFacetFlowWithProduct(product, facetFlowScreenModel, hasUserEditedCategoryState, facetFlowStateHolder)
            }
        }

        // Returning early here means nothing below ever sees a null product.
        if (product == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
            return
        }

        // Recreate the editor when the discount (or, without one, the product) changes
        key(product.discountPolicy.discountId.ifBlank { product.id }) {
            // ServiceEditContent gets no onAwaitingSaveChange callback. For services awaitingSave
            // stays false, so the save-and-pop effect above never pops; they leave through
            // onNavigateBack instead.
            if (product.isService) {
                ServiceEditContent(
                    product = product,
                    productScreenModel = productScreenModel,
                    scope = scope,
                    onNavigateBack = { navigator.pop() }
                )
            } else {
                EditProductContent(
                    product = product,
                    businessId = businessId,
                    businessType = businessType,
                    productState = productState,
                    productScreenModel = productScreenModel,
                    facetFlowState = facetFlowState,
                    facetFlowScreenModel = facetFlowScreenModel,
                    scope = scope,
                    onBack = { navigator.pop() },
                    onAwaitingSaveChange = { awaitingSave = true },
                    awaitingSave = awaitingSave,
                    hasUserEditedCategory = hasUserEditedCategory,
                    onCategoryEdited = { hasUserEditedCategory = true },
                    snackbarHost = { OraSnackbarHost(snackbarHostState) }
                )
            }
        }
    }
}
