package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.expenseFormStateFrom
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

data class ExpenseScreen(
    private val isEmbedded: Boolean = false,
    private val allowForwardNavigation: Boolean = false,
) : Screen {

    @Composable
    private fun formPageContent(
        stateDelegate: State<ExpenseUiState>,
        businessType: BusinessType,
        facetFlowStateDelegate: State<FacetFlowUiState>,
        facetFlowScreenModel: FacetFlowScreenModel,
        businessId: String?,
        userId: String?,
        isOwner: Boolean,
        today: LocalDate,
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        page: ExpensePage.Form,
        screenModel: ExpenseScreenModel,
        timeZone: TimeZone,
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
    ) {
        // Keying on the page throws away this form's remembered state when a different Form page
        // is shown, so one expense's edits never carry over to another.
        key(page) {
            // A null editId means a new expense. An id that is not in the loaded list also leaves
            // editing null, so the form opens blank and dated today.
            val editing = page.editId?.let { id -> expenses.find { it.id == id } }
            // The initial state is built once per page; later changes to the expenses list do not
            // reset what the user has typed.
            val initial = remember(page) {
                editing?.let { expenseFormStateFrom(it, timeZone, today) }
                    ?: ExpenseFormState(date = today)
            }
            ExpenseFormPage(
                initial = initial,
                moneyInHand = stateDelegate.value.moneyInHand,
                categories = categories,
                expenses = expenses,
                businessId = businessId.orEmpty(),
                userId = userId,
                today = today,
                isOwner = isOwner,
                policy = stateDelegate.value.expensePolicy,
                facetFlow = { onSelect, onClear ->
                    facetFlowSection(
                        businessId, businessType, facetFlowScreenModel, facetFlowStateDelegate,
                        onSelect, onClear,
                    )
                },
                onFacetFlowCategory = remember(businessId, facetFlowScreenModel) {
                    { c -> onFacetFlowCategorySelected(businessId, facetFlowScreenModel, c) }
                },
                onSubmit = remember(editing, screenModel, userId) {
                    { expense, supplierPhotoBytes, topUp ->
                        submitExpense(editing, screenModel, userId, expense, supplierPhotoBytes, topUp)
                    }
                },
                onViewList = remember { formViewReference(pagesDelegate) },
                // Typing marks the form dirty, so leaving it goes through guarded().
                onDirtyChanged = remember { { it: Boolean -> formDirtyDelegate.value = it } },
                pendingExit = pendingExitDelegate.value,
                onDismissExit = remember { { pendingExitDelegate.value = null } },
            )
        }
    }

    private fun exportExpenses(
        categories: List<FacetFlowCategoryDomain>,
        exportLauncher: SaverResultLauncher,
        index: ExpenseCategoryIndex,
        rows: List<ExpenseDomain>,
    ) {
        // Each category id maps to its path from the index; rows whose category is not in this
        // list get no label.
        val labels = categories.associate { it.id to index.path(it.id) }
        exportLauncher.launch(
            ExcelExporter.expensesAsExcel(rows, labels),
            "expenses-export",
            "xls",
        )
    }

    private fun onFilterChange(filterDelegate: MutableState<ExpenseFilter>, filter: ExpenseFilter) {
        filterDelegate.value = filter
    }

    private fun onDesktopSortColumn(desktopSortDelegate: MutableState<ExpensesTableSort>, column: Int) {
        desktopSortDelegate.value = desktopSortDelegate.value.toggled(column)
    }

    private fun startNewExpense(
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
    ) {
        // Replaces the whole page stack with one blank form instead of pushing onto it, and only
        // runs through guarded() so unsaved edits are not silently lost.
        guarded(formDirtyDelegate, pagesDelegate, pendingExitDelegate) {
            pagesDelegate.value = listOf(ExpensePage.Form(null))
        }
    }

    private fun openDetailGuarded(
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
        id: String,
    ) {
        // Also resets the stack to this single detail page, unlike openDetail, which pushes.
        guarded(formDirtyDelegate, pagesDelegate, pendingExitDelegate) {
            pagesDelegate.value = listOf(ExpensePage.Detail(id))
        }
    }

    private fun onSelectionChange(selectionDelegate: MutableState<PeriodSelection>, selection: PeriodSelection) {
        selectionDelegate.value = selection
    }

    private fun onDesktopSearch(
        desktopSearchDelegate: MutableState<String>,
        desktopVisibleDelegate: MutableState<Int>,
        query: String,
    ) {
        desktopSearchDelegate.value = query
        // A new search shows the first rows again.
        desktopVisibleDelegate.value = 20
    }

    @Composable
    private fun ColumnScope.formPanel(formView: @Composable (ExpensePage.Form) -> Unit, panelPage: ExpensePage.Form) {
        formView(panelPage)
    }

    @Composable
    private fun ColumnScope.detailPanel(detailView: @Composable (ExpensePage.Detail) -> Unit, panelPage: ExpensePage.Detail) {
        detailView(panelPage)
    }

    private fun openDetail(pagesDelegate: MutableState<List<ExpensePage>>, id: String) {
        // Pushes without guarded(), so it keeps the current stack and does not check for a dirty
        // form.
        push(pagesDelegate, ExpensePage.Detail(id))
    }

    private fun onAllQueryChange(allQueryDelegate: MutableState<AllExpensesQuery>, query: AllExpensesQuery) {
        allQueryDelegate.value = query
    }
}
