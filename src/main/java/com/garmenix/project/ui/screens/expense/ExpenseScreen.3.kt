package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.ui.screens.composables.inventory.InventoryContentCategoryManagerDialog
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.toDetailUi
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.movements.MovementsSheet
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

class ExpenseScreen : Screen {

    @Composable
    private fun detailPageContent(
        expenses: List<ExpenseDomain>,
        userId: String,
        index: ExpenseCategoryIndex,
        today: LocalDate,
        timeZone: TimeZone,
        isOwner: Boolean,
        screenModel: ExpenseScreenModel,
        pages: MutableState<ExpensePage>,
        userState: State<UserUiState>,
        sheet: MutableState<ExpenseSheet?>,
        businessId: String?,
        page: ExpensePage.Detail
    ) {
        // The page may point at an expense that is no longer in the list. In that case,
        // detailViewLoader runs once per page key and nothing is drawn.
        val expense = expenses.firstOrNull { it.id == page.id }
        if (expense == null) {
            LaunchedEffect(page) { detailViewLoader(pages) }
            return
        }
        val usersState = currentUserState(userState)
        val userNames = usersState.usersList.associate { it.userId to it.displayName }
        val recordedBy = when {
            // The creator's own entries read "You". A creator with an unknown or blank name falls
            // back to "Staff".
            expense.createdBy == userId -> "You"
            else -> userNames[expense.createdBy]?.takeIf { it.isNotBlank() } ?: "Staff"
        }
        val detail = expense.toDetailUi(index, recordedBy, today, timeZone)
        val onBack = remember { detailViewEditor(pages) }

        // This is keyed on expense so that editing opens the latest version rather than the one
        // first captured.
        val onEdit = remember(expense) { { openEditPage(expense, pages) } }
        val onDelete = remember { { setSheet(sheet, ExpenseSheet.DELETE) } }
        // Only the owner can approve or reject an expense that is still pending
        val onApprove: ((Boolean) -> Unit)? =
            if (isOwner && expense.approvalStatus == ExpenseApprovalStatus.PENDING) {
                // This is keyed on model, expense and user so that approval never acts on a stale
                // expense.
                val approve = remember(screenModel, expense, userId) {
                    { approved: Boolean -> approveOrReject(screenModel, expense, userId, approved) }
                }
                approve
            } else null

        ExpenseDetailContent(
            expense = detail,
            isOwner = isOwner,
            onBack = onBack,
            onEdit = onEdit,
            onDelete = onDelete,
            onApprove = onApprove
        )

        // The delete sheet stays open only while the sheet state is DELETE. Dismissing it resets
        // that state to null.
        if (currentSheet(sheet) == ExpenseSheet.DELETE) {
            val dismiss = remember { { setSheet(sheet, null) } }
            MovementsSheet(
                onDismissRequest = dismiss,
                content = { detailSheetContent(expense, detail, businessId, screenModel, sheet, pages) }
            )
        }
    }

    @Composable
    private fun facetCategoryDialog(
        businessId: String?,
        businessType: BusinessType,
        facetFlowScreenModel: FacetFlowScreenModel,
        facetFlowState: State<FacetFlowUiState>,
        onPicked: (String?) -> Unit,
        onDismiss: () -> Unit
    ) {
        // There is no category dialog without a business to scope it to.
        if (businessId == null) return
        // A null pick is passed on as a null id, not dropped.
        val onCategoryPicked = remember(onPicked) {
            { category: FacetFlowCategoryDomain? -> onPicked(category?.id) }
        }
        InventoryContentCategoryManagerDialog(
            businessId = businessId,
            businessType = businessType,
            state = currentFacetFlowState(facetFlowState),
            screenModel = facetFlowScreenModel,
            facetType = FacetType.EXPENSE,
            onDismiss = onDismiss,
            onCategoryPicked = onCategoryPicked
        )
    }

    private fun onCategoryConfirmed(
        businessId: String?,
        facetFlowScreenModel: FacetFlowScreenModel,
        category: FacetFlowCategoryDomain
    ) {
        // Without a business id the update is skipped.
        val bid = businessId ?: return
        facetFlowScreenModel.onAction(FacetFlowAction.UpdateCategory(category, bid))
    }

    private fun onExpenseSaved(
        editing: ExpenseDomain?,
        screenModel: ExpenseScreenModel,
        userId: String,
        expense: ExpenseDomain,
        receiptBytes: ByteArray?,
        topUp: ExpenseTopUp?
    ) {
        // A non-null editing expense means update, otherwise create. Receipt bytes are only sent
        // on create, and a blank userId is sent as null.
        if (editing != null) {
            screenModel.onAction(ExpenseAction.UpdateExpense(expense, topUp, userId.ifBlank { null }))
        } else {
            screenModel.onAction(ExpenseAction.CreateExpense(expense, receiptBytes, topUp))
        }
    }

    private fun onFormDirtyChanged(
        formDirty: MutableState<Boolean>,
        dirty: Boolean
    ) {
        setFormDirty(formDirty, dirty)
    }
}
