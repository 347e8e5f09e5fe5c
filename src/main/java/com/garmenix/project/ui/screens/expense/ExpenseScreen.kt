package com.garmenix.project.ui.screens.expense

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
import com.garmenix.project.ui.screens.composables.inventory.InventoryContentCategoryManagerDialog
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

class ExpenseScreen(
    private val openAddSheetOnLaunch: Boolean = false
) : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.EXPENSES)
        val navigator = LocalNavigator.currentOrThrow
        val rootNavigator = LocalRootNavigator.currentOrThrow

        val screenModel = koinScreenModel<ExpenseScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()

        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val authState by authenticationScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val facetFlowState by facetFlowScreenModel.state.collectAsState()
        val accessManager = remember {
            com.garmenix.project.domain.usecases.AccessManagerUseCase()
        }

        // Paywall gate for the Expenses feature.
        val hasExpenseAccess = com.garmenix.project.domain.usecases.EntitlementUseCase
            .check(
                com.garmenix.project.domain.usecases.GatedFeature.Expenses,
                subscriptionState.status
            )
            .isAllowed()

        val businessId = businessState.businessId
        // Falls back to an empty string when no user is signed in. The value is passed on as
        // caller/creator id unchanged.
        val userId = authState.currentUserId ?: ""

        // Only owners get the approval-limit entry point.
        val currentRole = userState.userRole?.roleName
        // A null role never equals OWNER, so users without a loaded role are treated as
        // non-owners.
        val isOwner = currentRole == com.garmenix.project.domain.models.supabase.DomainPredefinedRole.OWNER
        val timeZone = kotlinx.datetime.TimeZone.currentSystemDefault()
        // Computed once while the screen stays composed. It is not refreshed if the date changes
        // meanwhile.
        val today = remember { com.garmenix.project.domain.utils.PeriodResolver.today(timeZone) }
        val snackbarHostState = remember { androidx.compose.material3.SnackbarHostState() }
        val scope = androidx.compose.runtime.rememberCoroutineScope()

        // In-screen routing: the add/edit form is a page stacked over the list;
        // `openAddSheetOnLaunch` opens it straight away.
        val pages = remember {
            // Launching with `openAddSheetOnLaunch` seeds the stack with the same add page that
            // `onAddExpense` pushes.
            androidx.compose.runtime.mutableStateOf<List<ExpensePage>>(
                if (openAddSheetOnLaunch) listOf(ExpensePage.Form(null)) else emptyList()
            )
        }
        val sheet = remember {
            androidx.compose.runtime.mutableStateOf<com.garmenix.project.domain.models.supabase.ExpenseDomain?>(null)
        }
        // Period selection, by calendar month by default.
        val period = remember {
            androidx.compose.runtime.mutableStateOf<PeriodSelection>(
                PeriodSelection.Calendar(CalendarUnit.MONTH)
            )
        }
        val expenseFilter = remember {
            androidx.compose.runtime.mutableStateOf(ExpenseFilter())
        }
        val allQuery = remember {
            androidx.compose.runtime.mutableStateOf(com.garmenix.project.ui.screens.expense.models.AllExpensesQuery())
        }

        // Desktop table search, page size and sort.
        val searchQuery = remember { androidx.compose.runtime.mutableStateOf("") }
        // Initial desktop table page size is 20 rows.
        val visibleCount = remember { androidx.compose.runtime.mutableStateOf(20) }
        val tableSort = remember {
            androidx.compose.runtime.mutableStateOf(
                com.garmenix.project.ui.screens.expense.models.ExpensesTableSort()
            )
        }

        // Approval limit dialog; only owners get an entry point to it.
        val approvalLimitState = remember {
            androidx.compose.runtime.mutableStateOf(false)
        }
        // Non-owners get null, which ExpenseSection receives as its `onApprovalLimit`. The lambda
        // is remembered so owners keep a stable reference.
        val openApprovalLimit: (() -> Unit)? = if (isOwner) {
            remember { { approvalLimitState.value = true } }
        } else null

        // Expense categories manager.
        val categoryManagerState = remember {
            androidx.compose.runtime.mutableStateOf(false)
        }
        val activeBusinessCollected =
            businessState.activeBusiness.collectAsState(com.garmenix.project.domain.models.supabase.BusinessDomain())
        val businessType = activeBusinessCollected.value.businessType
        val expenses = state.expenseList.collectAsState(emptyList()).value
        val categories = facetFlowState.allFacetFlowCategories
            .filter { it.facetType == com.garmenix.project.domain.models.supabase.FacetType.EXPENSE }
        // Category index, rebuilt whenever the expense categories change.
        val categoryIndex = remember(categories) {
            com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex(categories)
        }

        // Unsaved-changes tracking for the form page; a pending exit waits for confirmation.
        val formDirty = remember { androidx.compose.runtime.mutableStateOf(false) }
        val pendingExit = remember {
            androidx.compose.runtime.mutableStateOf<(() -> Unit)?>(null)
        }
        // Reports the saved export file.
        val exportLauncher = io.github.vinceglb.filekit.compose.rememberFileSaverLauncher { file ->
            if (file != null) {
                // A null file produces no message.
                scope.launch { snackbarHostState.showSnackbar("Expenses exported") }
            }
        }

        // Keyed on `businessId`, so switching business reloads expenses and categories. While it
        // is null nothing loads, and the list shows the no-organisation state.
        androidx.compose.runtime.LaunchedEffect(businessId) {
            if (businessId != null) {
                screenModel.loadExpenses(
                    businessId = businessId,
                    callerId = userId
                )
                facetFlowScreenModel.getFacetFlowStructuredInfo(businessId)
            }
        }

        // Once the subscription has loaded without Expenses access, move to the Subscription screen.
        androidx.compose.runtime.LaunchedEffect(subscriptionState.hasLoaded, hasExpenseAccess) {
            // Waiting for `hasLoaded` stops a redirect based on a status that has not arrived yet.
            // Popping to MainScreen before pushing means back from SubscriptionScreen lands on
            // MainScreen, not on this gated screen.
            if (subscriptionState.hasLoaded && !hasExpenseAccess) {
                navigator.popUntil({ s -> s is com.garmenix.project.ui.screens.home.MainScreen })
                navigator.push(com.garmenix.project.ui.screens.profile.SubscriptionScreen())
            }
        }

        // Observe screen model state for events
        androidx.compose.runtime.LaunchedEffect(state.event) {
            // `showSnackbar` suspends until the snackbar is dismissed, so the event is consumed
            // only afterwards. A new `state.event` restarts this effect and cancels the snackbar
            // in progress. DeleteSuccess is consumed with no message.
            when (val event = state.event) {
                is ExpenseEvent.CreateSuccess -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(ExpenseAction.ConsumeEvent)
                }
                is ExpenseEvent.DeleteSuccess -> {
                    screenModel.onAction(ExpenseAction.ConsumeEvent)
                }
                is ExpenseEvent.UpdateSuccess -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(ExpenseAction.ConsumeEvent)
                }
                is ExpenseEvent.Failure -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(ExpenseAction.ConsumeEvent)
                }
                else -> {}
            }
        }

        // React to facet/category events with a snackbar.
        androidx.compose.runtime.LaunchedEffect(facetFlowState.event) {
            when (val event = facetFlowState.event) {
                is FacetFlowEvent.SuccessMessage -> {
                    snackbarHostState.showSnackbar(event.message)
                    facetFlowScreenModel.eventConsumed()
                }
                is FacetFlowEvent.Failure -> {
                    snackbarHostState.showSnackbar(event.message)
                    facetFlowScreenModel.eventConsumed()
                }
                else -> {}
            }
        }

        // Back closes the top page while one is open; with unsaved input it asks first.
        val inPage = pages.value.isNotEmpty()
        // Remembered without keys. It still sees current values because it reads `pages` and
        // `formDirty` through their state holders when it runs. With unsaved input, `closePage` is
        // parked in `pendingExit` and only runs if the dialog's discard is chosen.
        val handleBack = remember {
            {
                val closePage: () -> Unit = {
                    pages.value = pages.value.dropLast(1)
                    formDirty.value = false
                }
                if (formDirty.value) {
                    pendingExit.value = closePage
                } else {
                    closePage()
                }
            }
        }
        // Enabled only while a page is open. With no page, system back is left to the navigator.
        cafe.adriel.voyager.navigator.internal.BackHandler(
            enabled = inPage,
            onBack = handleBack
        )
        // Leaves the screen, asking first when the open form has unsaved input.
        val leave = remember(navigator, rootNavigator) {
            {
                val exit: () -> Unit = {
                    pages.value = emptyList()
                    formDirty.value = false
                    if (navigator.canPop) {
                        navigator.pop()
                    } else {
                        rootNavigator.pop()
                    }
                }
                if (formDirty.value) {
                    pendingExit.value = exit
                } else {
                    exit()
                }
            }
        }

        com.garmenix.project.ui.utils.ScreenAccessGate(
            navigator = navigator,
            userState = userState,
            accessManager = accessManager,
            requiredAction = com.garmenix.project.domain.models.supabase.AccessAction.MANAGE_INVENTORY
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The paywall shows whenever the entitlement check fails. Only the redirect above
                // also waits for `hasLoaded`.
                if (!hasExpenseAccess) {
                    com.garmenix.project.ui.screens.composables.AccessPaywall(
                        feature = "Expenses",
                        onOpenBilling = {
                            navigator.popUntil { s ->
                                s is com.garmenix.project.ui.screens.home.MainScreen
                            }
                            navigator.push(com.garmenix.project.ui.screens.profile.SubscriptionScreen())
                        }
                    )
                } else if (pages.value.lastOrNull() != null) {
                    // Full-screen add/edit form page.
                    ExpenseRecordSurface(
                        pages = pages.value,
                        businessId = businessId,
                        creatorId = userId,
                        businessType = businessType,
                        onClose = { pages.value = emptyList() },
                        categories = categories,
                        onDirtyChange = {
                            formDirty.value = it
                        },
                        categoryState = facetFlowState
                    )
                } else {
                    ExpenseSection(
                        expenses = expenses,
                        today = today,
                        timeZone = timeZone,
                        selection = period.value,
                        onSelection = { period.value = it },
                        onAddExpense = { pages.value = pages.value + ExpensePage.Form(null) },
                        onEdit = { sheet.value = it },
                        isLoading = state.isLoading,
                        filter = expenseFilter.value,
                        onFilter = { expenseFilter.value = it },
                        query = allQuery.value,
                        onQuery = { allQuery.value = it },
                        search = searchQuery.value,
                        onSearch = { searchQuery.value = it },
                        sort = tableSort.value,
                        onSort = { tableSort.value = it },
                        visibleCount = visibleCount.value,
                        onVisibleCount = { visibleCount.value = it },
                        categoryIndex = categoryIndex,
                        exportLauncher = exportLauncher,
                        onApprovalLimit = openApprovalLimit,
                        onManageCategories = { categoryManagerState.value = true },
                        onBack = leave,
                        noOrg = businessId == null,
                    )
                }
                // Placed last in the Box so it draws above both the form page and the list.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }

            // Confirms a pending exit from a form with unsaved input.
            pendingExit.value?.let { exit ->
                UnsavedChangesDialog(
                    onDiscard = {
                        pendingExit.value = null
                        exit()
                    },
                    onDismiss = { pendingExit.value = null }
                )
            }

            // Editing goes through this sheet rather than the page stack. On success the list is
            // reloaded, because only a non-null business can be queried. A null `businessId` is
            // passed to the sheet as an empty string.
            if (sheet.value != null) {
                SaveExpenseSheet(
                    expense = sheet.value,
                    creatorId = userId,
                    businessId = businessId ?: "",
                    onDismiss = { sheet.value = null },
                    onSuccess = {
                        sheet.value = null
                        if (businessId != null) {
                            screenModel.loadExpenses(
                                businessId = businessId,
                                callerId = userId
                            )
                        }
                    },
                    categoryState = facetFlowState
                )
            }

            // The dialog is composed only for owners; `visible` drives showing and hiding it.
            if (isOwner) {
                com.garmenix.project.ui.screens.expense.ApprovalLimitDialog(
                    visible = approvalLimitState.value,
                    onDismiss = { approvalLimitState.value = false },
                    businessId = businessId,
                    creatorId = userId
                )
            }

            if (categoryManagerState.value) {
                com.garmenix.project.ui.screens.expense.ExpenseCategoriesDialog(
                    categories = categories,
                    businessType = businessType,
                    businessId = businessId,
                    creatorId = userId,
                    facetFlowScreenModel = facetFlowScreenModel,
                    onDismiss = { categoryManagerState.value = false }
                )
            }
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
                ExpenseAction.DeleteExpense(businessId = bid, expenseId = expense.id),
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
    onApprovalLimit: () -> Unit,
    exportRows: (List<ExpenseDomain>) -> Unit,
    snackbarHostState: SnackbarHostState,
    subscriptionState: SubscriptionUiState,
    selection: MutableState<PeriodSelection>,
    filter: MutableState<ExpenseFilter>,
    state: ExpenseState,
    desktopSearch: MutableState<String>,
    desktopSort: MutableState<ExpensesTableSort>,
    pages: MutableState<List<ExpensePage>>,
    desktopVisible: MutableState<Int>,
    formDirty: MutableState<Boolean>,
    pendingExit: MutableState<Boolean>,
    showCategoryManager: MutableState<Boolean>,
    formView: @Composable (ExpensePage.Form) -> Unit,
    detailView: @Composable (ExpensePage.Detail) -> Unit,
    allQuery: MutableState<AllExpensesQuery>,
  ) {
    // Windows at least as wide as the desktop breakpoint get the desktop layout.
    val wide = maxWidth >= moneyDesktopBreakpoint
    // A spinner until the subscription state has loaded and a business is known.
    if (!subscriptionState.hasLoaded || businessId == null) {
      CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
    } else if (!hasExpenseAccess) {
      // Without expense access the body stays blank.
    } else {
      val currentSelection = selection.value
      // The period is resolved against today, which is captured once.
      val period = PeriodResolver.resolve(currentSelection, today)
      val comparisonLabel = comparisonWord(period)
      val currentFilter = filter.value
      val categoryIds = currentFilter.categoryIds(index)
      val moneyInHand = state.moneyInHand
      val dashboard = buildExpensesDashboardUi(
        expenses = expenses,
        period = period,
        comparisonLabel = comparisonLabel,
        index = index,
        categoryIds = categoryIds,
        paidFromFilter = currentFilter.paidFrom,
        moneyInHand = moneyInHand,
        timeZone = timeZone,
      )
      val onFilterChange = { f: ExpenseFilter -> applyFilter(filter, f) }
      val scopeUi = ExpensesScopeUi(
        selection = currentSelection,
        today = today,
        chips = filter.value.chips(index, onFilterChange),
        index = index,
        filter = filter.value,
        onFilterChange = { f -> applyScopeFilter(filter, f) },
      )
      // The width is checked on every measure. Both layouts read the same page stack, so a resize
      // keeps the open page.
      if (wide) {
        // Search narrows the dashboard rows by name or supplier; the chosen sort and the
        // incremental page slice follow.
        val query = desktopSearch.value.trim().lowercase()
        // Sorting runs after filtering, so the page slice is taken from the sorted matches.
        val rows =
          sortedFor(
            dashboard.rows.filter { row ->
              query.isEmpty() ||
                row.name.lowercase().contains(
                  query,
                ) ||
                row.supplier.lowercase().contains(query)
            },
            desktopSort.value,
          )
        // The side panel follows the top of the same page stack that the narrow layout uses.
        val panelPage =
          pages.value.lastOrNull()
        // The table receives at most desktopVisible rows, but total counts every match. For
        // example, 45 matches with a visible count of 20 shows 20 of 45. Export maps the matching
        // ids back to expenses in their stored order, not the table's sort order.
        ExpensesDesktopContent(
          dashboard = dashboard,
          scope = scopeUi,
          listUi =
            ExpensesTableUi(
              search = desktopSearch.value,
              rows = rows.take(desktopVisible.value),
              total = rows.size,
              selectedId = (panelPage as? ExpensePage.Detail)?.id,
              sort = desktopSort.value,
              onSortChange = {
                updateDesktopSort(desktopSort, it)
              },
            ),
          callbacks =
            ExpensesDashboardCallbacks(
              onBack = leave,
              onSeeAll = {},
              onExpand = { requestExit(pages, formDirty, pendingExit) },
              onOpenExpense = { id ->
                selectDesktopRow(pages, formDirty, pendingExit, id)
              },
              onNavigate = { navigator.push(MovementsScreen()) },
              onPeriodChange = { updateDesktopPeriod(selection, it) },
              onPaywall = {},
              onConfigureApprovalLimit = onApprovalLimit,
              onManageCategories = { showCategoryManager.value = true },
            ),
          onDesktopSearchChange = { updateDesktopSearch(desktopSearch, desktopVisible, it) },
          onExport = {
            // Exports every matching expense, not only the visible page.
            val visibleIds = rows.map { it.id }.toSet()
            exportRows(expenses.filter { it.id in visibleIds })
          },
          onLoadMore = {
            desktopVisible.value = desktopVisible.value + 20
          },
          // The side panel shows the open form or detail page, if any.
          expensePanel =
            when (panelPage) {
              is ExpensePage.Form -> { { formView(panelPage) } }

              is ExpensePage.Detail -> { { detailView(panelPage) } }

              else -> null
            },
        )
      } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
          Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
          ) { // The top of the page stack picks the screen; an empty stack shows the dashboard.
            when (val page = pages.value.lastOrNull()) {
              null -> {
                ExpensesDashboardContent(
                  dashboard = dashboard,
                  scope = scopeUi,
                  callbacks =
                    ExpensesDashboardCallbacks(
                      onBack = leave,
                      onSeeAll = { pushPage(pages, ExpensePage.All(search = true)) },
                      onExpand = { pushPage(pages, ExpensePage.Form(null)) },
                      onOpenExpense = { id ->
                        pushPage(pages, ExpensePage.Detail(id))
                      },
                      onNavigate = { navigator.push(MovementsScreen()) },
                      onPeriodChange = { updatePeriod(selection, it) },
                      onPaywall = { pushPage(pages, ExpensePage.All()) },
                      onConfigureApprovalLimit = onApprovalLimit,
                      onManageCategories = { showCategoryManager.value = true },
                    ),
                )
              }

              is ExpensePage.All -> {
                // This list is built from all expenses with its own query. The dashboard's period
                // and filter chips do not apply here.
                val allExpenses = buildAllExpensesUi(expenses, allQuery.value, index, today, timeZone)
                // Back removes only the top page. See all opens this page with search enabled, and
                // the paywall opens it with defaults.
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
                      onQueryChange = { updateAllQuery(allQuery, it) },
                      onSearchChange = {
                        updateAllSearch(pages, it)
                      },
                    ),
                  initialSearch = page.search,
                )
              }

              is ExpensePage.Detail -> {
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
    // The host is placed outside the loading and access branches, so messages also appear over the
    // spinner and the blank body. It comes last, so it draws above the content.
    OraSnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
  }
}
