/*
 * Routes edits from the inventory details sheet to the screen model that matches the item's
 * concrete type, or opens the product editor or the subscription screen. Each update is first
 * checked against hasFullAccess. Then a RawMaterialDomain, ProductDomain or ExpenseDomain picks
 * its own action type, and the sheet is dismissed. Delete, refresh and delete-dialog callbacks
 * pass straight through to the sheet. Full edit dismisses the sheet first, then either pushes the
 * subscription screen or, for products only, reports the item and opens the editor on the
 * variant's parent.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.InventoryItemDetailsSheet
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the item details sheet and handles its update and full-edit actions,
 * sending users without full access to the subscription screen.
 */
@Composable
internal fun InventoryContentDetailsSheetHost(
    observedItem: InventoryDomain,
    currentUser: UserDomain,
    categoryLabelsById: Map<String, String>,
    expenseCategoryOptions: List<Pair<String, String>>,
    rawMaterialsList: List<RawMaterialDomain>,
    facetFlowState: FacetFlowUiState,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialScreenModel: RawMaterialScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    businessType: BusinessType,
    hasFullAccess: Boolean,
    navigator: Navigator,
    snackBarHostState: SnackbarHostState,
    snackBarScope: CoroutineScope,
    showDeleteDialog: Boolean,
    onToggleDeleteDialog: (Boolean) -> Unit,
    onItemRefreshed: (InventoryDomain) -> Unit,
    onRequestDelete: (InventoryDomain) -> Unit,
    onDismiss: () -> Unit,
    onFullEditOpened: (InventoryDomain) -> Unit
) {
    // The sheet holds no update logic of its own here; each edit comes back through onUpdateItem
    // with the change kind, reason, approval flag and optional image bytes.
    InventoryItemDetailsSheet(
        item = observedItem,
        onUpdateItem = { updatedItem: InventoryDomain, updateType: UpdateType?, reason: String?, isApprovalRequired: Boolean, imageByteArray: ByteArray? ->
            if (!hasFullAccess) {
                // Without full access no action reaches any screen model: the sheet closes, the
                // subscription screen is pushed, and the labelled return leaves only this lambda.
                onDismiss()
                // The "Starter" argument is passed as written to SubscriptionScreen.
                navigator.push(SubscriptionScreen("Starter"))
                return@InventoryItemDetailsSheet
            }
            when (updatedItem) {
                is RawMaterialDomain -> {
                    // Raw material updates forward the update type, reason and approval flag but
                    // not imageByteArray, so an image picked for a raw material is dropped here.
                    rawMaterialScreenModel.onAction(
                        RawMaterialAction.UpdateRawMaterial(
                            updatedItem,
                            updateType,
                            reason,
                            isApprovalRequired
                        )
                    )
                    // The trailing onDismiss after the when also runs for this branch.
                    onDismiss()
                }

                is ProductDomain -> {
                    // Only the product branch forwards imageByteArray, together with the same
                    // update type, reason and approval flag.
                    productScreenModel.onAction(
                        ProductAction.UpdateInventoryItem(
                            updatedItem,
                            imageByteArray,
                            updateType,
                            reason,
                            isApprovalRequired
                        )
                    )
                    onDismiss()
                }

                is ExpenseDomain -> {
                    // The expense action carries only the item, so updateType, reason,
                    // isApprovalRequired and imageByteArray are ignored for expenses.
                    expenseScreenModel.onAction(
                        ExpenseAction.UpdateExpense(updatedItem)
                    )
                    // showSnackbar suspends until the message is dismissed or times out, so it
                    // runs in the passed-in scope rather than blocking this callback. The message
                    // appears as soon as the action is sent, not when the update finishes.
                    snackBarScope.launch {
                        snackBarHostState.showSnackbar(
                            message = "Expense \"${updatedItem.name}\" updated successfully",
                            duration = SnackbarDuration.Short
                        )
                    }
                }
            }
            onDismiss()
        },
        onDeleteItem = onRequestDelete,
        onDismiss = onDismiss,
        rawMaterials = rawMaterialsList,
        facetFlowState = facetFlowState,
        productState = productState,
        productScreenModel = productScreenModel,
        showDeleteDialog = showDeleteDialog,
        toggleDeleteDialog = onToggleDeleteDialog,
        onItemRefreshed = onItemRefreshed,
        businessType = businessType,
        currentUser = currentUser,
        userScreenModel = userScreenModel,
        authState = authState,
        onNavigateToFullEdit = {
            onDismiss()
            if (!hasFullAccess) {
                // Unlike the update path, full edit dismisses the sheet before checking access, so
                // the sheet closes in both cases.
                navigator.push(SubscriptionScreen("Starter"))
            } else {
                // Raw materials and expenses have no full editor, so for them this callback only
                // closes the sheet.
                val product = observedItem as? ProductDomain
                if (product != null) {
                    // The caller is told which item is being edited before the editor screen is
                    // pushed.
                    onFullEditOpened(observedItem)
                    // Variants open their parent's editor. A variant with variantParentId "p1"
                    // opens "p1", and a standalone product with id "p2" opens "p2".
                    val parentId = product.variantParentId ?: product.id
                    // The editor gets the product's businessId and the host's businessType along
                    // with the resolved id.
                    navigator.push(EditProductScreen(parentId, product.businessId, businessType))
                }
            }
        },
        categoryLabelsById = categoryLabelsById,
        expenseCategoryOptions = expenseCategoryOptions
    )
}
