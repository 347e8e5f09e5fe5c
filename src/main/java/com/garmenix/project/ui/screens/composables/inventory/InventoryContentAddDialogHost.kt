/*
 * Shows the full-screen add-inventory dialog and connects its callbacks to the product, raw
 * material and expense screen models. Each create request from the dialog becomes a create action
 * on the matching model. The dialog's onInventoryAdded callback then refetches the list for the
 * added item's kind. When the dialog asks to close, it also tells the caller about new services
 * and expenses. The snackbar host state is remembered here, so the dialog keeps the same instance
 * across recompositions.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.dialog.AddInventoryFullScreen
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.remember
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.CoroutineScope

/**
 * The caller owns all state and models passed in; this function only forwards them and turns
 * dialog events into actions.
 */
@Composable
fun InventoryContentAddDialogHost(
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    selectedType: InventoryType,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    rawMaterialScreenModel: RawMaterialScreenModel,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    authState: AuthenticationUiState,
    userState: UserUiState,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    onServiceCreatedWithDismiss: () -> Unit,
    onExpenseCreatedWithDismiss: () -> Unit
) {
    // An added item that is not a product, raw material or expense matches no branch and is
    // ignored.
    AddInventoryFullScreen(
        onDismiss = onDismiss,
        onInventoryAdded = { item, dismiss ->
            when (item) {
                is ProductDomain -> {
                    // Both conditions must hold. A product that is not a service, or one added
                    // without dismissing, skips the caller's callback and is only refetched.
                    if (dismiss && item.isService) {
                        // The caller is notified before the refetch action is sent, so it can
                        // react to the dialog closing first.
                        onServiceCreatedWithDismiss()
                    }
                    // The refetch runs whether or not the dialog closes. It always uses the host's
                    // businessId, even though the create action used the imageBusinessId supplied
                    // by the dialog.
                    productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
                }

                is RawMaterialDomain -> {
                    // Raw materials never trigger a dismiss callback, so the dialog's own
                    // onDismiss is the only way out after adding one.
                    rawMaterialScreenModel.onAction(RawMaterialAction.FetchRawMaterials(businessId))
                }

                is ExpenseDomain -> {
                    // For expenses, dismiss alone decides; unlike products, there is no further
                    // condition.
                    if (dismiss) {
                        onExpenseCreatedWithDismiss()
                    }
                    // As with products, the refetch uses the host's businessId.
                    expenseScreenModel.onAction(ExpenseAction.FetchExpenses(businessId))
                }
            }
        },
        businessId = businessId,
        inventoryId = inventoryId,
        businessType = businessType,
        onAddProductItem = { product, imageBusinessId, imageBytes ->
            val currentUserId = authState.currentUserId ?: ""
            productScreenModel.onAction(
                action = ProductAction.CreateProductItem(
                    productItem = product,
                    businessId = imageBusinessId,
                    userId = currentUserId,
                    imageByte = imageBytes,
                )
            )
        },
        selectedType = selectedType,
        onClickAddExpense = { expense, imageBytes ->
            expenseScreenModel.onAction(
                ExpenseAction.CreateExpense(
                    item = expense,
                    imageBytes = imageBytes
                )
            )
        },
        facetFlowState = facetFlowState,
        facetFlowScreenModel = facetFlowScreenModel,
        productState = productState,
        productScreenModel = productScreenModel,
        rawMaterialState = rawMaterialState,
        onClickAddRawMaterial = { rawMaterial, rawMaterialBusinessId ->
            rawMaterialScreenModel.onAction(
                RawMaterialAction.CreateRawMaterial(
                    rawMaterial = rawMaterial,
                    businessId = rawMaterialBusinessId ?: businessId
                )
            )
        },
        authState = authState,
        scope = scope,
        userState = userState,
        snackbarHostState = remember { SnackbarHostState() },
    )
}
