package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.launch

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
                    screenModel.eventConsumed()
                }
                is ExpenseEvent.DeleteSuccess -> {
                    screenModel.eventConsumed()
                }
                is ExpenseEvent.UpdateSuccess -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.eventConsumed()
                }
                is ExpenseEvent.Failure -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.eventConsumed()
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
            action = com.garmenix.project.domain.models.supabase.AccessAction.MANAGE_INVENTORY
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
}
