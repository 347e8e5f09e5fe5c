/*
 * Draws a business's expenses area. It offers a dashboard for a chosen period, a list of all
 * expenses with a query, an inline add/edit form, and a detail page with approve, reject and
 * delete. Content collects state from five screen models and keeps all screen-local state in
 * remembered MutableState objects, which it passes down to the helper functions that read and
 * write them. That state covers the page stack, the open sheet, the period, the filter, desktop
 * search, sort and paging, the dirty flag and any parked exit action. The page stack drives
 * navigation inside the screen: an empty stack shows the dashboard, and the top page fills the
 * narrow layout or the desktop side panel. Leaving, starting a new expense and opening a detail
 * from the desktop table go through guarded(), which holds the step back while a dirty form is on
 * top. User actions end as ExpenseAction or FacetFlowAction values sent to the screen models.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.screens.profile.SubscriptionUiState
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.PeriodPreset
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.accounts.dashboard.comparisonWord
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.moneyDesktopBreakpoint
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.expense.form.ExpenseApprovalLimitDialog
import com.garmenix.project.ui.screens.expense.models.AllExpensesCallbacks
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.ExpenseDetailUi
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpensesScopeUi
import com.garmenix.project.ui.screens.expense.models.ExpensesTableSort
import com.garmenix.project.ui.screens.expense.models.ExpensesTableUi
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.buildAllExpensesUi
import com.garmenix.project.ui.screens.expense.utils.buildExpensesDashboardUi
import com.garmenix.project.ui.screens.expense.utils.expenseFormStateFrom
import com.garmenix.project.ui.screens.expense.utils.toDetailUi
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.movements.MovementsScreen
import com.garmenix.project.ui.screens.movements.MovementsSheet
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import io.github.aakira.napier.Napier
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import io.github.vinceglb.filekit.core.PlatformFile
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * When openAddSheetOnLaunch is true, the page stack starts with a blank form page, so the form is
 * the top page from the first frame.
 */
class ExpenseScreen(
    private val openAddSheetOnLaunch: Boolean = false
) : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.EXPENSES)
        val navigator = LocalNavigator.currentOrThrow
        // The root navigator is used only by onBack, when the local navigator has nothing to pop.
        val rootNavigator = LocalRootNavigator.currentOrThrow

        // Each koinScreenModel call yields the model bound to this screen, so the same instances
        // serve every recomposition.
        val screenModel = koinScreenModel<ExpenseScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()

        // The State holder is kept as well as its value, and formPageContent and showExpenseEvent
        // receive it, so they read the newest ExpenseUiState rather than the one captured in this
        // composition.
        val stateHolder = screenModel.state.collectAsState()
        val state = stateHolder.value
        val businessState by businessScreenModel.state.collectAsState()
        val subscriptionHolder = subscriptionScreenModel.state.collectAsState()
        val userHolder = userScreenModel.state.collectAsState()
        val facetFlowHolder = facetFlowScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        val businessId = businessState.businessId
        // Empty when there is no active user; onExpenseSaved turns a blank id into null when it
        // sends an update.
        val userId = userHolder.value.currentActiveUser?.userId.orEmpty()
        // False while the user role is null, so the owner-only actions (approve, reject, delete,
        // approval limit) stay off until a role with the OWNER name arrives.
        val isOwner = userHolder.value.userRole?.roleName == DomainPredefinedRole.OWNER
        // Paywall gate for the Expenses feature.
        val hasExpenseAccess =
            EntitlementUseCase.check(GatedFeature.Expenses, subscriptionHolder.value.status).isAllowed
        // activeBusiness is a flow inside the business state and reads as null until its first
        // value, in which case businessType falls back to the default BusinessDomain value.
        val activeBusiness by businessState.activeBusiness.collectAsState(initial = null)
        val businessType = activeBusiness?.businessType ?: BusinessDomain().businessType
        val timeZone = TimeZone.currentSystemDefault()
        // Captured once, so the day doesn't move while the screen stays open past midnight.
        val today = remember { PeriodResolver.today(timeZone) }
        val expenses by state.expenseList.collectAsState(initial = emptyList())
        // Only categories of the EXPENSE facet type are kept. This filtered list is rebuilt on
        // each recomposition, while remember compares it by equality, so the index is rebuilt only
        // when the categories really change.
        val categories = facetFlowHolder.value.allFacetFlowCategories.filter { it.facetType == FacetType.EXPENSE }
        val index = remember(categories) { ExpenseCategoryIndex(categories) }

        // The page stack: empty shows the dashboard; the top page is what the narrow layout shows
        // and what the desktop side panel holds.
        val pages = remember {
            // One Form(null) page opens a blank new-expense form; an empty list shows the
            // dashboard.
            mutableStateOf(if (openAddSheetOnLaunch) listOf<ExpensePage>(ExpensePage.Form(null)) else emptyList())
        }
        // Which sheet is open over the detail page; only DELETE is set here, and null means no
        // sheet.
        val sheet = remember { mutableStateOf<ExpenseSheet?>(null) }
        // The dashboard period starts at this month and is resolved against today in contentBody.
        val selection = remember { mutableStateOf(PeriodPreset.THIS_MONTH.selection) }
        val filter = remember { mutableStateOf(ExpenseFilter()) }
        // The All page query is held here, not in that page, so it survives popping and reopening
        // the page.
        val allQuery = remember { mutableStateOf(AllExpensesQuery()) }
        val desktopSearch = remember { mutableStateOf("") }
        // Number of desktop table rows shown; it grows by 20 on each load-more and drops back to
        // 20 on each new search.
        val desktopVisible = remember { mutableStateOf(20) }
        val desktopSort = remember { mutableStateOf(ExpensesTableSort()) }
        val showApprovalLimit = remember { mutableStateOf(false) }
        val showCategoryManager = remember { mutableStateOf(false) }
        // Set while the inline form has unsaved edits.
        val formDirty = remember { mutableStateOf(false) }
        // Exit action held back until the discard is confirmed.
        val pendingExit = remember { mutableStateOf<(() -> Unit)?>(null) }

        // Expenses, money in hand and the expense categories of the business.
        LaunchedEffect(businessId, userId) {
            // Keyed on businessId and userId, so the load runs again whenever the business or the
            // active user changes.
            loadExpenseData(businessId, screenModel, userId, facetFlowScreenModel)
        }
        LaunchedEffect(subscriptionHolder.value.hasLoaded, hasExpenseAccess) {
            // Re-run when the subscription finishes loading or access changes; the holder is
            // passed so the call can read its current value.
            redirectWithoutExpenseAccess(hasExpenseAccess, navigator, subscriptionHolder)
        }
        LaunchedEffect(state.event) {
            // Runs each time the state's event changes, and receives the State holder rather than
            // a snapshot.
            showExpenseEvent(snackbarHostState, screenModel, stateHolder)
        }

        // A null result shows nothing; a saved file shows its name in a snackbar.
        val exportLauncher = rememberFileSaverLauncher { saved ->
            if (saved != null) onExportSaved(scope, snackbarHostState, saved)
        }
        // Shared by the desktop table export and the narrow All page export; both hand over
        // ExpenseDomain records, not table rows.
        val exportRows: (List<ExpenseDomain>) -> Unit = { rows ->
            exportExpenses(categories, exportLauncher, index, rows)
        }

        if (showApprovalLimit.value) {
            // Shown only while showApprovalLimit is true, and only the owner's onApprovalLimit
            // callback sets it.
            ExpenseApprovalLimitDialog(
                currentLimit = state.expensePolicy.approvalLimit,
                onSave = { limit ->
                    onSaveApprovalLimit(businessId, showApprovalLimit, screenModel, userId, limit)
                },
                onDismiss = { showApprovalLimit.value = false },
            )
        }

        // The form and detail views are built once here so the same composable can fill the narrow
        // screen or the desktop side panel.
        val formView: @Composable (ExpensePage.Form) -> Unit = { page ->
            formPageContent(
                stateDelegate = stateHolder,
                businessId = businessId,
                userId = userId,
                isOwner = isOwner,
                today = today,
                expenses = expenses,
                categories = categories,
                page = page,
                screenModel = screenModel,
                facetFlowScreenModel = facetFlowScreenModel,
                timeZone = timeZone,
                pagesDelegate = pages,
                formDirtyDelegate = formDirty,
                pendingExitDelegate = pendingExit,
            )
        }
        // The detail view shares the sheet state held by Content, so an open delete sheet stays
        // open across recompositions.
        val detailView: @Composable (ExpensePage.Detail) -> Unit = { page ->
            detailPageContent(
                expenses = expenses,
                userId = userId,
                index = index,
                today = today,
                timeZone = timeZone,
                isOwner = isOwner,
                screenModel = screenModel,
                pages = pages,
                userState = userHolder,
                sheet = sheet,
                businessId = businessId,
                page = page,
            )
        }

        // BoxWithConstraints supplies the measured maxWidth that contentBody compares with the
        // desktop breakpoint.
        BoxWithConstraints(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).safeDrawingPadding()
        ) {
            // Non-owners pass a null onApprovalLimit, and leaving goes through onBack so a dirty
            // form can hold it back.
            contentBody(
                businessId = businessId,
                hasExpenseAccess = hasExpenseAccess,
                today = today,
                expenses = expenses,
                index = index,
                timeZone = timeZone,
                leave = { onBack(navigator, rootNavigator, formDirty, pages, pendingExit) },
                navigator = navigator,
                onApprovalLimit = if (isOwner) ({ showApprovalLimit.value = true }) else null,
                exportRows = exportRows,
                snackbarHostState = snackbarHostState,
                subscriptionState = subscriptionHolder.value,
                selection = selection,
                filter = filter,
                state = state,
                desktopSearch = desktopSearch,
                desktopSort = desktopSort,
                pages = pages,
                desktopVisible = desktopVisible,
                formDirty = formDirty,
                pendingExit = pendingExit,
                showCategoryManager = showCategoryManager,
                formView = formView,
                detailView = detailView,
                allQuery = allQuery,
            )
        }
    }

    /**
     * Assigns a new list rather than changing one in place, so Compose sees the change and
     * recomposes.
     */
    private fun push(pages: MutableState<List<ExpensePage>>, page: ExpensePage) {
        pages.value = pages.value + page
    }

    /**
     * dropLast(1) on an empty list returns an empty list, so an extra pop leaves the dashboard
     * showing and throws nothing.
     */
    private fun pop(pages: MutableState<List<ExpensePage>>) {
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
        // Both checks are needed: a dirty flag with a detail page on top runs the action at once.
        // For example, typing in a new form sets formDirty, and tapping back then stores the leave
        // step in pendingExit instead of leaving.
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
        // showSnackbar suspends until the snackbar goes away, so it runs in its own coroutine on
        // the composition scope instead of blocking the saver callback.
        scope.launch {
            snackbarHostState.showSnackbar(saved.name)
        }
    }

    /**
     * Pops the form page, but holds the pop back when the form is dirty.
     */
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
            // With a dirty form, this whole pop becomes the parked action in pendingExit.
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
        // Keyed on businessId, screenModel and expense, so a different expense yields a new
        // confirm lambda; sheet and pages are remembered MutableState objects and need no key.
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
        // Keep only closes the sheet, and the detail page stays open.
        val onCancel = remember { { sheet.value = null } }
        DeleteExpenseSheetContent(
            name = expenseName,
            text = deleteText,
            onConfirm = onConfirm,
            onKeep = onCancel,
        )
    }

    private fun onConfirmDelete(
        businessId: String?,
        sheet: MutableState<ExpenseSheet?>,
        screenModel: ExpenseScreenModel,
        expense: ExpenseDomain,
        pages: MutableState<List<ExpensePage>>,
    ) {
        // The sheet closes and the page pops even when businessId is null; in that case no delete
        // is sent.
        sheet.value = null
        businessId?.let { bid ->
            screenModel.onAction(
                ExpenseAction.DeleteExpense(businessId = bid, expenseId = expense.id),
            )
        }
        // Leave the page of the deleted expense.
        pop(pages)
    }

    private fun onDecideExpense(
        screenModel: ExpenseScreenModel,
        expense: ExpenseDomain,
        userId: String,
        approve: Boolean,
    ) {
        // approve true approves and false rejects; userId is the acting user sent with the
        // decision.
        screenModel.onAction(
            ExpenseAction.DecideExpense(
                expense = expense,
                approve = approve,
                userId = userId,
            ),
        )
    }

    /**
     * Pushes on top of the detail page, so closing the form pops back to the same detail.
     */
    private fun onEditExpense(
        expense: ExpenseDomain,
        pages: MutableState<List<ExpensePage>>,
    ) {
        // Opens the inline form for the existing expense.
        push(pages, ExpensePage.Form(editId = expense.id))
    }

    private fun onSaveApprovalLimit(
        companyId: String?,
        showApprovalLimit: MutableState<Boolean>,
        screenModel: ExpenseScreenModel,
        workerId: String,
        limit: Double?,
    ) {
        // The dialog closes even when no business is known, and then nothing is saved; a null
        // limit is passed on unchanged.
        showApprovalLimit.value = false
        companyId?.let { cid ->
            screenModel.onAction(
                ExpenseAction.SaveApprovalLimit(
                    businessId = cid,
                    limit = limit,
                    userId = workerId,
                ),
            )
        }
    }

    @Composable
    private fun detailPageContent(
        expenses: List<ExpenseDomain>,
        userId: String,
        index: ExpenseCategoryIndex,
        today: LocalDate,
        timeZone: TimeZone,
        isOwner: Boolean,
        screenModel: ExpenseScreenModel,
        pages: MutableState<List<ExpensePage>>,
        userState: State<UserUiState>,
        sheet: MutableState<ExpenseSheet?>,
        businessId: String?,
        page: ExpensePage.Detail
    ) {
        // The page may point at an expense that is no longer in the list. In that case the page is
        // popped once per page key and nothing is drawn.
        val expense = expenses.firstOrNull { it.id == page.id }
        if (expense == null) {
            LaunchedEffect(page) { pages.pop() }
            return
        }
        // Maps user ids to display names for the recorded-by text.
        val userNames = userState.value.usersList.associate { it.userId to it.displayName }
        // Example: createdBy equal to the current user gives "You"; an id whose name is blank, or
        // an id not in the users list, gives "Staff".
        val recordedBy = when {
            expense.createdBy == userId -> "You"
            else -> userNames[expense.createdBy]?.takeIf { it.isNotBlank() } ?: "Staff"
        }
        val detail = expense.toDetailUi(index, recordedBy, today, timeZone)
        // These lambdas capture only MutableState objects remembered in Content, so building them
        // once stays valid for the life of the page.
        val onBack = remember { { pages.pop() } }

        // Keyed on expense, so Edit always opens the form for the record now shown.
        val onEdit = remember(expense) { { onEditExpense(expense, pages) } }
        // Only opens the delete sheet; the delete itself waits for ConfirmDeleteSheet.
        val onDelete = remember { { sheet.value = ExpenseSheet.DELETE } }
        // Only the owner can approve or reject an expense that is still pending
        val onApprove: ((Boolean) -> Unit)? =
            if (isOwner && expense.approvalStatus == ExpenseApprovalStatus.PENDING) {
                // Non-owners and expenses already decided get null, so the detail content receives
                // no decide callback.
                val approve = remember(screenModel, expense, userId) {
                    { approved: Boolean -> onDecideExpense(screenModel, expense, userId, approved) }
                }
                approve
            } else null

        // Delete is offered only to the owner, the same check that gates approval.
        ExpenseDetailContent(
            ui = detail,
            canDelete = isOwner,
            onBack = onBack,
            onEdit = onEdit,
            onDelete = onDelete,
            onDecide = onApprove
        )

        // The sheet reads shared state, so it stays until Keep, confirm or dismiss sets the state
        // back to null.
        if (sheet.value == ExpenseSheet.DELETE) {
            val dismiss = remember { { sheet.value = null } }
            MovementsSheet(
                onDismiss = dismiss,
                sheetContent = { ConfirmDeleteSheet(expense, detail, businessId, screenModel, sheet, pages) }
            )
        }
    }


    private fun onCategoryConfirmed(
        businessId: String?,
        facetFlowScreenModel: FacetFlowScreenModel,
        category: FacetFlowCategoryDomain
    ) {
        // Without a business id the category change is dropped.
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
        // An edit sends UpdateExpense without receipt bytes, with a blank userId turned into null.
        // A new expense sends CreateExpense with the receipt bytes and no user id.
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
        formDirty.value = dirty
    }

    @Composable
    private fun formPageContent(
        stateDelegate: State<ExpenseUiState>,
        businessId: String?,
        userId: String,
        isOwner: Boolean,
        today: LocalDate,
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        page: ExpensePage.Form,
        screenModel: ExpenseScreenModel,
        facetFlowScreenModel: FacetFlowScreenModel,
        timeZone: TimeZone,
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
    ) {
        // key(page) gives each form page its own remembered state, so going from editing one
        // expense to a new form starts fresh.
        key(page) {
            // If editId is set but the expense is no longer in the list, editing is null. The page
            // then falls back to a blank form, and saving creates a new expense.
            val editing = page.editId?.let { id -> expenses.find { it.id == id } }
            // Remembered per page, so later updates to the expense list do not reset what the user
            // has typed.
            val initial = remember(page) {
                editing?.let { expenseFormStateFrom(it, timeZone, today) }
                    ?: ExpenseFormState(date = today)
            }
            // businessId is passed as an empty string when it is unknown.
            ExpenseFormPage(
                initial = initial,
                money = stateDelegate.value.moneyInHand,
                categories = categories,
                expenses = expenses,
                businessId = businessId.orEmpty(),
                userId = userId,
                today = today,
                isOwner = isOwner,
                policy = stateDelegate.value.expensePolicy,
                categoryPicker = { onPick, onDismiss -> ExpenseCategoryPicker(categories, onPick, onDismiss) },
                onUpdateCategory = remember(businessId, facetFlowScreenModel) {
                    { c -> onCategoryConfirmed(businessId, facetFlowScreenModel, c) }
                },
                onSave = remember(editing, screenModel, userId) {
                    { expense, receiptBytes, topUp ->
                        onExpenseSaved(editing, screenModel, userId, expense, receiptBytes, topUp)
                    }
                },
                // Leaving the form clears the dirty flag and removes the form page.
                onClose = remember {
                    {
                        // Clearing the flag here, outside guarded(), means a later back, add or
                        // open-detail step is no longer held back by this form.
                        formDirtyDelegate.value = false
                        pagesDelegate.pop()
                    }
                },
                // Typing marks the form dirty, so leaving it goes through guarded().
                onDirtyChange = remember { { dirty: Boolean -> onFormDirtyChanged(formDirtyDelegate, dirty) } },
                pendingExit = pendingExitDelegate.value,
                onPendingExitCancelled = remember { { pendingExitDelegate.value = null } },
            )
        }
    }

    /** Picks one expense category, by its full path. */
    @Composable
    private fun ExpenseCategoryPicker(
        categories: List<FacetFlowCategoryDomain>,
        onPick: (String) -> Unit,
        onDismiss: () -> Unit,
    ) {
        // Built the same way as Content's index, from the list this picker receives.
        val index = remember(categories) { ExpenseCategoryIndex(categories) }
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("Category") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // An empty list shows only this text and the Cancel button.
                    if (categories.isEmpty()) Text("No expense categories yet.")
                    // Sorted alphabetically by full path; a tap returns the category id, not the
                    // path.
                    categories.sortedBy { index.path(it.id) }.forEach { category ->
                        TextButton(onClick = { onPick(category.id) }, modifier = Modifier.fillMaxWidth()) {
                            Text(index.path(category.id), modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        )
    }

    private fun exportExpenses(
        categories: List<FacetFlowCategoryDomain>,
        exportLauncher: SaverResultLauncher,
        index: ExpenseCategoryIndex,
        rows: List<ExpenseDomain>,
    ) {
        // Labels cover every expense category, not only those used by the exported rows.
        val labels = categories.associate { it.id to index.path(it.id) }
        // Builds the sheet in memory and opens the platform save dialog with this default name and
        // the xls extension; the result arrives in exportLauncher's callback in Content.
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
        // toggled(column) supplies the next sort for that column, and it replaces the whole sort
        // value.
        desktopSortDelegate.value = desktopSortDelegate.value.toggled(column)
    }

    private fun startNewExpense(
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
    ) {
        guarded(formDirtyDelegate, pagesDelegate, pendingExitDelegate) {
            // Replaces the whole stack with one blank form, so a detail page open in the desktop
            // panel is dropped, not kept underneath.
            pagesDelegate.value = listOf(ExpensePage.Form(null))
        }
    }

    private fun openDetailGuarded(
        pagesDelegate: MutableState<List<ExpensePage>>,
        formDirtyDelegate: MutableState<Boolean>,
        pendingExitDelegate: MutableState<(() -> Unit)?>,
        id: String,
    ) {
        guarded(formDirtyDelegate, pagesDelegate, pendingExitDelegate) {
            // Replaces the stack rather than pushing onto it, so the desktop panel holds one page
            // at a time.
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
        // Example: with 47 matches and 60 rows unlocked, typing one more letter brings the limit
        // back to 20.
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
        // Pushes over the All page in the narrow layout, so back from the detail returns to the
        // list with its query still in allQuery.
        push(pagesDelegate, ExpensePage.Detail(id))
    }

    private fun onAllQueryChange(allQueryDelegate: MutableState<AllExpensesQuery>, query: AllExpensesQuery) {
        allQueryDelegate.value = query
    }

  /**
   * The content body, boxed so [BoxWithConstraintsScope] carries the measured width for the
   * desktop-vs-stacked choice.
   */
  @Suppress("LongMethod")
  @Composable
  private fun BoxWithConstraintsScope.contentBody(
    businessId: String?,
    hasExpenseAccess: Boolean,
    today: LocalDate,
    expenses: List<ExpenseDomain>,
    index: ExpenseCategoryIndex,
    timeZone: TimeZone,
    leave: () -> Unit,
    navigator: Navigator,
    onApprovalLimit: (() -> Unit)?,
    exportRows: (List<ExpenseDomain>) -> Unit,
    snackbarHostState: SnackbarHostState,
    subscriptionState: SubscriptionUiState,
    selection: MutableState<PeriodSelection>,
    filter: MutableState<ExpenseFilter>,
    state: ExpenseUiState,
    desktopSearch: MutableState<String>,
    desktopSort: MutableState<ExpensesTableSort>,
    pages: MutableState<List<ExpensePage>>,
    desktopVisible: MutableState<Int>,
    formDirty: MutableState<Boolean>,
    pendingExit: MutableState<(() -> Unit)?>,
    showCategoryManager: MutableState<Boolean>,
    formView: @Composable (ExpensePage.Form) -> Unit,
    detailView: @Composable (ExpensePage.Detail) -> Unit,
    allQuery: MutableState<AllExpensesQuery>,
  ) {
    // Windows at least as wide as the desktop breakpoint get the desktop layout.
    val wide = maxWidth >= moneyDesktopBreakpoint
    // A spinner until the subscription state has loaded and a business is known.
    if (!subscriptionState.hasLoaded || businessId == null) {
      // Aligned by the box that BoxWithConstraints provides.
      CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
    } else if (!hasExpenseAccess) {
      // Without expense access the body stays blank.
    } else {
      val currentSelection = selection.value
      // The period comes from the current selection and the day captured in Content, so it does
      // not shift while the screen stays open.
      val period = PeriodResolver.resolve(currentSelection, today)
      val comparisonLabel = period.comparisonWord()
      val currentFilter = filter.value
      // The filter's category choice becomes a set of category ids through the index before the
      // dashboard is built.
      val categoryIds = currentFilter.categoryIds(index)
      val moneyInHand = state.moneyInHand
      // Rebuilt on each recomposition from the full expense list, the period, the filters and the
      // money in hand; both layouts use this same dashboard.
      val dashboard = buildExpensesDashboardUi(
        expenses = expenses,
        period = period,
        previousName = comparisonLabel,
        categories = index,
        categoryFilter = categoryIds,
        paidFromFilter = currentFilter.paidFrom,
        money = moneyInHand,
        timeZone = timeZone,
      )
      val onFilterChange = { f: ExpenseFilter -> onFilterChange(filter, f) }
      // The scope row receives the current selection, the filter chips and the filter setter, and
      // the chips get the same setter.
      val scopeUi = ExpensesScopeUi(
        selection = currentSelection,
        today = today,
        chips = filter.value.chips(index, onFilterChange),
        index = index,
        filter = filter.value,
        onFilterChange = { f -> onFilterChange(filter, f) },
      )
      if (wide) {
        // Search narrows the dashboard rows by name or supplier; the chosen sort and the
        // incremental page slice follow.
        val query = desktopSearch.value.trim().lowercase()
        // Example: the query " Fuel " becomes "fuel" and keeps the rows whose name or supplier
        // contains it in any case. An empty query keeps every row, and sortedFor then orders the
        // result by the current sort.
        val rows =
          dashboard.rows.filter { row ->
            query.isEmpty() ||
              row.name.lowercase().contains(
                query,
              ) ||
              row.supplier.lowercase().contains(query)
          }.sortedFor(desktopSort.value)
        // The top page, or null when the stack is empty and the panel shows nothing.
        val panelPage =
          pages.value.lastOrNull()
        // total is the full match count, while rows holds only the first desktopVisible entries.
        // Example: 47 matches with 20 visible shows 20 of 47; two load-mores raise the limit to
        // 60, and take returns all 47. selectedId is set only while a detail page is in the panel.
        ExpensesDesktopContent(
          ui = dashboard,
          scope = scopeUi,
          table =
            ExpensesTableUi(
              search = desktopSearch.value,
              rows = rows.take(desktopVisible.value),
              total = rows.size,
              selectedId = (panelPage as? ExpensePage.Detail)?.id,
              sort = desktopSort.value,
              onSort = {
                onDesktopSortColumn(desktopSort, it)
              },
            ),
          callbacks =
            ExpensesDashboardCallbacks(
              onBack = leave,
              onSearch = {},
              onAdd = { startNewExpense(pages, formDirty, pendingExit) },
              onOpenExpense = { id ->
                openDetailGuarded(pages, formDirty, pendingExit, id)
              },
              onMovements = { navigator.push(MovementsScreen()) },
              onPeriodChange = { onSelectionChange(selection, it) },
              onViewAll = {},
              onApprovalLimit = onApprovalLimit,
            ),
          onSearchChange = { onDesktopSearch(desktopSearch, desktopVisible, it) },
          onExport = {
            // Exports every matching expense, not only the visible page.
            val visibleIds = rows.map { it.id }.toSet()
            exportRows(expenses.filter { it.id in visibleIds })
          },
          onLoadMore = {
            desktopVisible.value = desktopVisible.value + 20
          },
          // The side panel shows the open form or detail page, if any.
          panel =
            when (panelPage) {
              is ExpensePage.Form -> { { formView(panelPage) } }

              is ExpensePage.Detail -> { { detailView(panelPage) } }

              else -> null
            },
        )
      } else {
        // In the narrow layout the top page replaces the whole screen. Add and open from the
        // dashboard push without guarded(), because the dashboard only shows when the stack is
        // empty.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
          Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
          ) { // The top of the page stack picks the screen; an empty stack shows the dashboard.
            when (val page = pages.value.lastOrNull()) {
              null -> {
                ExpensesDashboardContent(
                  ui = dashboard,
                  scope = scopeUi,
                  callbacks =
                    ExpensesDashboardCallbacks(
                      onBack = leave,
                      onSearch = { push(pages, ExpensePage.All(search = true)) },
                      onAdd = { push(pages, ExpensePage.Form(null)) },
                      onOpenExpense = { id ->
                        push(pages, ExpensePage.Detail(id))
                      },
                      onMovements = { navigator.push(MovementsScreen()) },
                      onPeriodChange = { onSelectionChange(selection, it) },
                      onViewAll = { push(pages, ExpensePage.All()) },
                      onApprovalLimit = onApprovalLimit,
                    ),
                )
              }

              is ExpensePage.All -> {
                // The All list is rebuilt from the full expense list and allQuery on each
                // recomposition. Its export sends allExpenses.matching, and its back drops only
                // this page.
                val allExpenses = buildAllExpensesUi(expenses, allQuery.value, index, today, timeZone)
                AllExpensesContent(
                  ui = allExpenses,
                  query = allQuery.value,
                  index = index,
                  callbacks =
                    AllExpensesCallbacks(
                      onBack = { pages.value = pages.value.dropLast(1) },
                      onExport = {
                        exportRows(
                          allExpenses.matching,
                        )
                      },
                      onQueryChange = { onAllQueryChange(allQuery, it) },
                      onOpenExpense = { id -> openDetail(pages, id) },
                    ),
                  startInSearch = page.search,
                )
              }

              is ExpensePage.Detail -> {
                // The same detail view that fills the desktop panel, here filling the screen.
                detailView(page)
              }

              is ExpensePage.Form -> {
                formView(page)
              }
            }
          }
        }
      }
    }
    // Drawn after the body inside the same box, so snackbars sit above every state, including the
    // spinner and the blank no-access body.
    OraSnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
  }
}
