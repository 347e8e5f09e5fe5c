package com.garmenix.project.ui.screens.expense

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.ExpenseDetailUi
import com.garmenix.project.ui.screens.expense.models.ExpensesTableSort
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExpenseScreen(
    private val initialFlag: Boolean = false,
) : Screen {

    @Composable
    override fun Content() {
        val screenModel = koinScreenModel<ExpenseScreenModel>()
        val businessModel = koinScreenModel<BusinessScreenModel>()
        val authenticationModel = koinScreenModel<AuthenticationScreenModel>()
        val subscriptionModel = koinScreenModel<SubscriptionScreenModel>()
        val userModel = koinScreenModel<UserScreenModel>()
        val facetFlowModel = koinScreenModel<FacetFlowScreenModel>()
        val uiState by screenModel.uiState.collectAsState()
        val businessState by businessModel.uiState.collectAsState()
        val authenticationState by authenticationModel.uiState.collectAsState()
        val subscriptionState by subscriptionModel.uiState.collectAsState()
        val userState by userModel.uiState.collectAsState()
        val facetFlowState by facetFlowModel.uiState.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        val rootNavigator = LocalRootNavigator.currentOrThrow
        val snackbarHostState = LocalSnackbarHost.current
        val scope = rememberCoroutineScope()

        // The page stack is saved with its own saver so it outlives recreation. It always starts
        // with the list page at the bottom.
        val pages = rememberSaveable(stateSaver = expensePageStackSaver()) {
            mutableStateOf(listOf<ExpensePage>(ExpensePage.List))
        }
        // Kept with remember only, so an open sheet is dropped on recreation while the page stack
        // is restored.
        val sheet = remember { mutableStateOf<ExpenseSheet?>(null) }
        var selection by rememberSaveable(stateSaver = periodSelectionSaver) {
            mutableStateOf(PeriodSelection())
        }
        // Filters and queries resolve through the data provider, so their savers are built from it
        // on each composition.
        val filterSaver = expenseFilterSaver(LocalDataProvider.current)
        var filter by rememberSaveable(stateSaver = filterSaver) {
            mutableStateOf(ExpenseFilter())
        }
        var allQuery by rememberSaveable(stateSaver = allExpensesQuerySaver(LocalDataProvider.current)) {
            mutableStateOf(AllExpensesQuery())
        }
        var desktopSearch by rememberSaveable { mutableStateOf("") }
        var desktopVisible by rememberSaveable { mutableStateOf(VISIBLE_BATCH) }
        // Unlike the search text and visible count, the table sort resets on recreation.
        var desktopSort by remember { mutableStateOf(ExpensesTableSort()) }
        val showApprovalLimit = remember { mutableStateOf(false) }
        var showCategoryManager by remember { mutableStateOf(false) }
        // Set while the inline form has unsaved edits.
        val formDirty = remember { mutableStateOf(false) }
        // Exit action held back until the discard is confirmed.
        val pendingExit = remember { mutableStateOf<(() -> Unit)?>(null) }

        // With no business loaded, metadata and businessId are null, and actions needing a company
        // id send nothing.
        val business = businessState.uiState.data
        val metadata = business?.metadata
        val businessId = business?.id
        val userId = authenticationState.uiState.data?.id

        if (showApprovalLimit.value) {
            ApprovalLimitDialog(
                metadata = metadata,
                onDismiss = { showApprovalLimit.value = false },
                onSave = { limit ->
                    onSaveApprovalLimit(
                        companyId = businessId,
                        showApprovalLimit = showApprovalLimit,
                        screenModel = screenModel,
                        workerId = userId,
                        limit = limit,
                    )
                },
            )
        }
    }

    private fun push(pages: MutableState<List<ExpensePage>>, page: ExpensePage) {
        // Pushes without a duplicate check, so the same page can sit on the stack twice.
        pages.value = pages.value + page
    }

    private fun pop(pages: MutableState<List<ExpensePage>>) {
        // dropLast on an empty list returns an empty list, so popping never throws, but popping
        // the only page leaves the stack empty.
        pages.value = pages.value.dropLast(1)
    }

    // Back / close-form funnel through here: while the inline form is dirty,
    // the action is parked for confirmation; otherwise it runs immediately.
    private fun guarded(
        formDirty: MutableState<Boolean>,
        pages: MutableState<List<ExpensePage>>,
        pendingExit: MutableState<(() -> Unit)?>,
        action: () -> Unit,
    ) {
        // Only an action leaving the form is held back. A dirty flag with another page on top runs
        // the action at once, and a second parked action replaces the first.
        if (formDirty.value && pages.value.lastOrNull() is ExpensePage.Form) {
            pendingExit.value = action
        } else {
            action()
        }
    }

    private fun onExportSaved(
        scope: CoroutineScope,
        snackbarHostState: SnackbarHostState,
        saved: PlatformFile,
    ) {
        // showSnackbar suspends until the snackbar is dismissed, so it runs in its own coroutine.
        scope.launch {
            snackbarHostState.showSnackbar(saved.name)
        }
    }

    private fun onCloseForm(
        pages: MutableState<List<ExpensePage>>,
        formDirty: MutableState<Boolean>,
        pendingExit: MutableState<(() -> Unit)?>,
    ) {
        guarded(formDirty, pages, pendingExit) { pop(pages) }
    }

    private fun onBack(
        navigator: Navigator,
        rootNavigator: Navigator,
        formDirty: MutableState<Boolean>,
        pages: MutableState<List<ExpensePage>>,
        pendingExit: MutableState<(() -> Unit)?>,
    ) {
        // Leaves the screen, falling back to the root navigator when the
        // local stack cannot pop.
        guarded(formDirty, pages, pendingExit) {
            // Pops the root navigator when this stack is at its base, so back still leaves the
            // screen.
            if (navigator.canPop) navigator.pop() else rootNavigator.pop()
        }
    }

    @Composable
    private fun ConfirmDeleteSheet(
        expense: ExpenseDomain,
        detail: ExpenseDetailUi,
        businessId: String?,
        screenModel: ExpenseScreenModel,
        sheet: MutableState<ExpenseSheet?>,
        pages: MutableState<List<ExpensePage>>,
    ) {
        val expenseName = expense.name
        val deleteText = detail.deleteText
        // Keyed on the values the delete reads; sheet and pages are state holders, read when the
        // lambda runs, so they need no key.
        val onConfirm = remember(businessId, screenModel, expense) {
            {
                onConfirmDelete(
                    businessId = businessId,
                    sheet = sheet,
                    screenModel = screenModel,
                    expense = expense,
                    pages = pages,
                )
            }
        }
        // Has no key because it only writes the same sheet holder.
        val onCancel = remember { { sheet.value = null } }
        DeleteExpenseSheetContent(
            expenseName = expenseName,
            deleteText = deleteText,
            onConfirm = onConfirm,
            onCancel = onCancel,
        )
    }

    private fun onConfirmDelete(
        businessId: String?,
        sheet: MutableState<ExpenseSheet?>,
        screenModel: ExpenseScreenModel,
        expense: ExpenseDomain,
        pages: MutableState<List<ExpensePage>>,
    ) {
        // The sheet closes before the delete is sent. Without a business id nothing is sent, but
        // the page is still popped below.
        sheet.value = null
        businessId?.let { bid ->
            screenModel.onAction(
                ExpenseAction.DeleteExpense(companyId = bid, expenseId = expense.id),
            )
        }
        // Leave the page of the deleted expense.
        pop(pages)
    }

    private fun onDecideExpense(
        screenModel: ExpenseScreenModel,
        expense: ExpenseDomain,
        userId: String?,
        approve: Boolean,
    ) {
        screenModel.onAction(
            ExpenseAction.DecideExpense(
                expense = expense,
                approve = approve,
                callerUserId = userId,
            ),
        )
    }

    private fun onEditExpense(
        expense: ExpenseDomain,
        pages: MutableState<List<ExpensePage>>,
    ) {
        // Opens the inline form for the existing expense.
        push(pages, ExpensePage.Form(expenseId = expense.id))
    }

    private fun onSaveApprovalLimit(
        companyId: String?,
        showApprovalLimit: MutableState<Boolean>,
        screenModel: ExpenseScreenModel,
        workerId: String?,
        limit: Double?,
    ) {
        // The dialog closes whether or not a company id is known. A null limit is passed through
        // unchanged.
        showApprovalLimit.value = false
        companyId?.let { cid ->
            screenModel.onAction(
                ExpenseAction.SaveApprovalLimit(
                    companyId = cid,
                    limit = limit,
                    callerUserId = workerId,
                ),
            )
        }
    }
}
