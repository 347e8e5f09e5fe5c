package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.screens.composables.accounts.dashboard.comparisonWord
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.moneyDesktopBreakpoint
import com.garmenix.project.ui.screens.expense.models.AllExpensesCallbacks
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpensesScopeUi
import com.garmenix.project.ui.screens.expense.models.ExpensesTableSort
import com.garmenix.project.ui.screens.expense.models.ExpensesTableUi
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.buildAllExpensesUi
import com.garmenix.project.ui.screens.expense.utils.buildExpensesDashboardUi
import com.garmenix.project.ui.screens.movements.MovementsScreen
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

class ExpenseScreen : Screen {
  @Composable
  override fun Content() {
    // Month is the default period until the user picks another.
    val selection = rememberRetained { mutableStateOf<PeriodSelection>(PeriodSelection.Month) }
    val filter = rememberRetained { mutableStateOf(ExpenseFilter()) }
    val formDirty = rememberRetained { mutableStateOf(false) }
    // The signed-in user's id, or null.
    val userId = auth.currentUser?.id
    // Subscription status.
    val subscriptionState by subscriptionRepository.state.collectAsState()
    val showCategoryManager = rememberRetained { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    val state by screenModel.state.collectAsState()

    // One model per signed-in user.
    val heldModel = remember(userId) { screenModel }

    val onRefresh = {
      heldModel.onEvent(ExpenseEvent.LoadExpenses)
    }

    val navigator = LocalNavigator.currentOrThrow
    var account by rememberRetained { mutableStateOf<AccountAccess?>(null) }
    var hasExpenseAccess by rememberRetained { mutableStateOf(true) }
    // This reruns whenever the signed-in user changes, so each user's role is fetched again.
    LaunchedEffect(userId) {
      if (userId != null) {
        account = authRepository.fetchAccountAccess(userId)
        expenseTraceLog(
          "ExpenseScreen",
          "member account access role=${account?.role} screens=${account?.allowedScreens}",
        )
        // Only members are restricted. Every other role keeps the initial value of true.
        if (account?.role == UserRole.MEMBER) {
          hasExpenseAccess =
            account
              ?.allowedScreens
              ?.any {
                // Any allowed screen whose name contains "expense" in any letter case grants
                // access. A member with a null screen list gets no access.
                it.contains("expense", ignoreCase = true)
              } ?: false
        }
      } else {
        // Signing out clears the account, which keeps the denial effect below from firing.
        account = null
      }
    }
    val businessId = account?.businessId
    // Leaves the Expenses screen.
    val leave = {
      navigator.pop()
      Unit
    }

    // Leaves when access is insufficient.
    LaunchedEffect(account, hasExpenseAccess) {
      // Both conditions are needed: account stays null until the fetch returns, so the default of
      // true for hasExpenseAccess cannot send anyone away before their role is known.
      if (account != null && !hasExpenseAccess) {
        // The denial message is requested before the screen is popped.
        snackbarHostState.showSnackbarWithIcon("Acceso denegado")
        leave()
      }
    }

    // This is fixed for as long as the composition lives, so it does not move past midnight while
    // the screen stays open.
    val today =
      remember {
        timestampNow().localDate(DEFAULT_EXPENSE_TIME_ZONE.id)
      }

    // Opens invoice and receipt links; a failure to open is ignored.
    val uriHandler = LocalUriHandler.current
    val openLink: (String) -> Unit = { url -> runCatching { uriHandler.openUri(url) } }

    // Search, sort, page stack, visible count, pending exit and the all-expenses query use plain
    // remember, so they reset when this composition leaves. Selection, filter, form dirtiness and
    // the category manager flag are retained. On export, the session and capability checks run
    // before the CSV is written.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) { contentBody(businessId, hasExpenseAccess, today, state.expenses, state.index, DEFAULT_EXPENSE_TIME_ZONE, leave, navigator, { heldModel.onEvent(ExpenseEvent.LoadApprovalDeadlineMillis) }, { rows -> guardedAction(snackbarHostState, "export list") { heldModel.currentState.requireActiveSession().requireCapability(screen = Screen.Expenses, capability = Capability.EXPORT_REPORTS); exportExpenseListCsv(rows, businessId); snackbarHostState.showSnackbarWithIcon("Gastos exportados") } }, snackbarHostState, subscriptionState, selection, filter, state, remember {
        mutableStateOf(
          "",
        )
      }, remember { mutableStateOf(EXPENSE_DEFAULT_SORT) }, remember { mutableStateOf(popEntering<ExpensePage>()) }, remember { mutableStateOf(EXPENSE_DESKTOP_PAGE) }, formDirty, remember { mutableStateOf(false) }, showCategoryManager, { page -> ExpenseForm(heldModel, state, page, formDirty, snackbarHostState, { scope }, today, heldModel.currentState.requireActiveSession(), navigator = navigator, onRefreshExpenseState = onRefresh, onOpenInvoiceUrl = openLink) }, { page -> ExpenseDetail(heldModel, state, page, navigator = navigator, onOpenReceiptUrl = openLink) }, remember {
        mutableStateOf(
          AllExpensesQuery(),
        )
      }) }

    // Both guards are composed whatever the body shows, including while businessId is still null.
    BusinessAccessGuard(businessId = businessId)
    PriceChangePolicyGuard(businessId = businessId, screenName = "Expenses", kind = CapabilityKind.MONEY_OUT,)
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
