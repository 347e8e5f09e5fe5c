/*
 * Picks the inventory entry form to show from the selected inventory type, the entry mode and the
 * business type, and wires each form's submissions to the caller's callbacks. On the single-entry
 * paths for raw materials, products and expenses, the item's categoryId is replaced with the id of
 * the last element of categoryHierarchy before it is passed on. Dirty-state and dismiss callbacks
 * go straight through to the forms so the enclosing dialog can track unsaved edits and close. Raw
 * material and product lists are collected as Compose state only while the branch that needs them
 * is composed.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.expense.ExpenseForm
import com.garmenix.project.ui.screens.composables.inventory.ProductItemForm
import com.garmenix.project.ui.screens.composables.inventory.RawMaterialForm
import com.garmenix.project.ui.screens.composables.inventory.ServiceForm
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryEntryMode
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState

import kotlinx.coroutines.CoroutineScope

/**
 * The Boolean in onInventoryAdded is the close-after-save flag the forms report, and
 * onAddProductItem and onClickAddExpense carry optional image bytes. Nothing is returned; all
 * results leave through these callbacks.
 */
@Composable
fun InventoryFormContent(
    selectedType: InventoryType,
    entryMode: InventoryEntryMode,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    selectedFlow: FacetFlowDomain?,
    selectedCategory: FacetFlowCategoryDomain?,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    onDismiss: () -> Unit,
    onDirtyChange: (Boolean) -> Unit,
    onClickAddRawMaterial: (RawMaterialDomain, String) -> Unit,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState,
) {
    when (selectedType) {
        InventoryType.RAW_MATERIAL -> {
            when (businessType) {
                // Only restaurant and manufacturing businesses get the raw material form; every
                // other business type falls through to the text message below.
                BusinessType.RestaurantStore, BusinessType.ManufacturingStore -> {
                    // Both save callbacks swap in the deepest hierarchy id, so with a hierarchy of
                    // [A, B] the item is saved under B.id, and with an empty hierarchy it keeps
                    // the form's own categoryId. onAddInventoryItem always reports true as the
                    // dismiss flag, and the third argument of onClickAddRawMaterial is dropped.
                    RawMaterialForm(
                        onDirtyChange = onDirtyChange,
                        businessId = businessId,
                        inventoryId = inventoryId,
                        onAddInventoryItem = { item ->
                            val mainId = categoryHierarchy.lastOrNull()?.id ?: item.categoryId
                            onInventoryAdded(item.copy(categoryId = mainId), true)
                        },
                        onClickAddRawMaterial = { item, bId, _ ->
                            val mainId = categoryHierarchy.lastOrNull()?.id ?: item.categoryId
                            onClickAddRawMaterial(item.copy(categoryId = mainId), bId)
                        },
                        onNext = { onDismiss() },
                        selectedFlow = selectedFlow,
                        isSaving = rawMaterialState.isSaving,
                        error = rawMaterialState.error,
                        dismissAfterSave = rawMaterialState.dismissAfterSave
                    )
                }

                else -> {
                    // The message is fixed text and is shown for any business type that did not
                    // match above.
                    Text(
                        "Raw Materials are not available for Sales Store",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

        }

        InventoryType.PRODUCT_ITEM ->
            when (entryMode) {
                // In bulk mode the callbacks go to the bulk form unwrapped, together with the
                // whole hierarchy, so no category rewrite happens at this level.
                InventoryEntryMode.BULK -> {
                    BulkProductEntryForm(
                        onDirtyChange = onDirtyChange,
                        businessId = businessId,
                        businessType = businessType,
                        categoryHierarchy = categoryHierarchy,
                        authState = authState,
                        onInventoryAdded = onInventoryAdded,
                        onAddProductItem = onAddProductItem
                    )
                }

                else -> {
                    // Until the flow emits, the form sees a one-element list holding a default
                    // RawMaterialDomain rather than an empty list.
                    val rawMaterials by rawMaterialState.rawMaterialsList.collectAsState(
                        listOf(
                            RawMaterialDomain()
                        )
                    )
                    // Both lambdas apply the same deepest-category rewrite as the raw material
                    // form. The businessId inside onClickAddProduct is the lambda parameter, which
                    // shadows the function argument.
                    ProductItemForm(
                        onDirtyChange = onDirtyChange,
                        businessId = businessId,
                        businessType = businessType,
                        onSubmit = { domain, dismiss ->
                            val mainId = categoryHierarchy.lastOrNull()?.id ?: domain.categoryId
                            onInventoryAdded(domain.copy(categoryId = mainId), dismiss)
                        },
                        onClickAddProduct = { domain, businessId, imageBytes ->
                            val mainId = categoryHierarchy.lastOrNull()?.id ?: domain.categoryId
                            onAddProductItem(domain.copy(categoryId = mainId), businessId, imageBytes)
                        },
                        onDismiss = onDismiss,
                        rawMaterials = rawMaterials,
                        productState = productState,
                        productScreenModel = productScreenModel,
                        selectedFlow = selectedFlow,
                        selectedCategory = selectedCategory,
                        categoryHierarchy = categoryHierarchy,
                        authState = authState
                    )
                }

            }

        InventoryType.SERVICE -> {
            // A service submission calls both callbacks in order with the same item and no
            // category rewrite. onInventoryAdded gets the form's dismiss flag, then
            // onAddProductItem gets the function's businessId and null image bytes. Because one
            // item goes to both, it must be a ProductDomain that is also usable as an
            // InventoryDomain.
            ServiceForm(
                onDirtyChange = onDirtyChange,
                businessId = businessId,
                onDismiss = onDismiss,
                onSubmit = { item, dismiss ->
                    onInventoryAdded(item, dismiss)
                    onAddProductItem(item, businessId, null)
                }
            )
        }

        InventoryType.EXPENSE -> {
            when (entryMode) {
                InventoryEntryMode.BULK -> {
                    // The user id comes from the active user and becomes an empty string when no
                    // user is active.
                    BulkExpenseEntryForm(
                        onDirtyChange = onDirtyChange,
                        businessId = businessId,
                        userId = userState.currentActiveUser?.userId ?: "",
                        categoryHierarchy = categoryHierarchy,
                        onInventoryAdded = onInventoryAdded,
                        onClickAddExpense = onClickAddExpense

                    )
                }

                else -> {
                    // As in the product branch, the default one-element list stands in until the
                    // raw material flow emits.
                    val rawMaterials by rawMaterialState.rawMaterialsList.collectAsState(listOf(RawMaterialDomain()))
                    // The product list gets the same treatment, starting as a single default
                    // ProductDomain.
                    val products by productState.productItemsList.collectAsState(listOf(ProductDomain()))
                    // Unlike the other branches, categoryId becomes null when the hierarchy is
                    // empty instead of keeping the form's value, and createdBy is set from the
                    // active user. With no active user the let block is skipped and the submission
                    // goes to neither callback.
                    ExpenseForm(
                        onDirtyChange = onDirtyChange,
                        businessId = businessId,

                        onSubmit = { domain, closeAfterSave, imageBytes ->
                            val category = categoryHierarchy.lastOrNull()
                            userState.currentActiveUser?.let { user ->

                                val expenseDomain = domain.copy(categoryId = category?.id, createdBy = user.userId)
                                // Only this expense callback receives the image bytes.
                                onClickAddExpense(expenseDomain, imageBytes)

                                // The same expense, with category and creator already set, is
                                // reported to the dialog after the expense callback, along with
                                // the form's close-after-save flag.
                                onInventoryAdded(
                                    expenseDomain,
                                    closeAfterSave
                                )
                            }

                        },
                        userId = "",
                        rawMaterials = rawMaterials,
                        categoryHierarchy = categoryHierarchy,
                        products = products,
                    )
                }

            }

        }


    }
}
