package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.composables.inventory.InventoryContentCategoryManagerDialog
import com.garmenix.project.ui.screens.expense.form.ExpenseApprovalLimitDialog
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import io.github.aakira.napier.Napier
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import io.github.vinceglb.filekit.core.PlatformFile
import kotlin.math.abs
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ExpenseScreen : Screen {

    @Composable
    override fun Content() {
        val (bundle, isOwner, vm) = rememberBusinessScreenState(ExpenseScreenModel::class)
        val scope = rememberModuleScope(OraModule.EXPENSE_MANAGEMENT, vm)
        // Keyed on scope, so when a new scope replaces the old one, the old one is closed before
        // the new one takes over, and the last one is closed when the screen leaves composition.
        DisposableEffect(scope) {
            onDispose { scope.close() }
        }
        val facetFlowScreenModel = remember { FacetFlowScreenModel() }
        // Restarts whenever the business or user changes, so facets are bound again for the new
        // pair. With no business id nothing is bound, and facetFlowContent keeps its earlier
        // value.
        LaunchedEffect(bundle.businessId, bundle.userId) {
            bundle.businessId?.let { businessId ->
                facetFlowScreenModel.bind(businessId, bundle.userId, FacetType.EXPENSE)
                vm.facetFlowContent = facetFlowScreenModel.contentFor { vm.onFacetContentSelected(it) }
            }
        }
        val state by vm.state.collectAsState()
        val facetFlowState by facetFlowScreenModel.state.collectAsState()
        val subscriptionState by vm.subscriptionState.collectAsState()
        val userState by vm.user.collectAsState()
        val selection = remember { mutableStateOf<OraListSelection?>(null) }
        val pages = remember { mutableStateOf<ExpensePage?>(null) }
        val sheet = remember { mutableStateOf<ExpenseSheet?>(null) }
        val filter = remember { mutableStateOf(ExpenseListFilter.ALL) }
        val desktopSearch = remember { mutableStateOf("") }
        val desktopSort = remember { mutableStateOf<ExpenseDesktopSort?>(null) }
        // Index of the visible desktop page, starting at 0.
        val desktopVisible = remember { mutableStateOf(0) }
        val formDirty = remember { mutableStateOf(false) }
        val pendingExit = remember { mutableStateOf(false) }
        val showApprovalLimit = remember { mutableStateOf(false) }
        val showCategoryManager = remember { mutableStateOf(false) }
        val snackbarHostState = vm.snackbarHostState
        val navigator = LocalNavigator.currentOrThrow
        // Pops the screen directly and does not check formDirty.
        val leave: () -> Unit = { navigator.pop() }
        val userId = bundle.userId
        val businessId = bundle.businessId
        val businessType = BusinessRuntimeContext.activeBusiness.value?.business?.businessType
        val expenses = state.expenses
        val categories = state.entries
        // If ExpenseFormUtils.today() throws, the error is logged and the date falls back to the
        // system clock in the device's default time zone, so the screen still gets a date.
        val today = runCatching { ExpenseFormUtils.today() }.getOrElse { error ->
            val message = (error.message ?: "Expense today initialization failed.")
            Napier.e(message, error)
            val instant = Clock.System.now()
            instant.toLocalDateTime(TimeZone.currentSystemDefault()).date
        }
        val timeZone = state.timeZone
        var allQuery by remember { mutableStateOf("") }
        // Rebuilt on every recomposition from the current category entries, so labels follow state
        // changes.
        val index = ExpenseCategoryIndex(categories)
        // Access needs both a signed-in user and the expense module. A null userId denies access
        // even when the module is present.
        val hasExpenseAccess = userId != null && hasModule(userState, OraModule.EXPENSE_MANAGEMENT)

        val exportLauncher =
            rememberFileSaverLauncher { file: PlatformFile? ->
                if (file == null) {
                    Napier.i("Expense export cancelled.")
                }
            }

        // Shared by every layout so the approval-limit dialog opens the same way from any of them.
        val onApprovalLimit = { showApprovalLimit.value = true }

        if (showApprovalLimit.value) {
            ExpenseApprovalLimitDialog(
                limit = state.expensePolicy.approvalLimit,
                onSave = { limit ->
                    businessId?.let {
                        vm.update {
                            setApprovalLimit(it, userId, limit)
                        }
                    }
                    showApprovalLimit.value = false
                },
                onDismiss = { showApprovalLimit.value = false }
            )
        }
        // The manager needs a business id, so a dialog flag set while businessId is null shows
        // nothing.
        if (showCategoryManager.value && businessId != null) {
            InventoryContentCategoryManagerDialog(
                businessId = businessId,
                businessType = businessType,
                facetFlowState = facetFlowState,
                facetFlowScreenModel = facetFlowScreenModel,
                facetType = FacetType.EXPENSE,
                onDismiss = { showCategoryManager.value = false }
            )
        }

        // onEdit seeds the form with the absolute amount, so a stored -12.5 opens as 12.5.
        // Expenses without an id cannot be edited or deleted. In that case onDelete returns early
        // and the detail page stays open.
        val detailContent = @Composable { detail: ExpensePage.Detail ->
            ExpenseDetailExpensePageContent(
                detail = detail,
                today = today,
                timeZone = timeZone,
                canManage = isOwner,
                categories = index,
                expenses = expenses,
                userId = userId,
                user = userState,
                businessId = businessId,
                onBack = {
                    sheet.value = null
                    pages.value = null
                },
                onEdit = { page: ExpensePage.Detail ->
                    page.expense.expenseId?.let { id ->
                        pages.value = ExpensePage.Form(
                            ExpenseEditFormSeed(
                                expenseId = id,
                                title = page.expense.title,
                                date = page.expense.date,
                                amountText = ExpenseFormUtils.formatAmount(abs(page.expense.amount)),
                                categoryId = page.expense.categoryId,
                                note = page.note.orEmpty()
                            )
                        )
                    }
                },
                onDelete = { page: ExpensePage.Detail ->
                    val expenseId = page.expense.expenseId ?: return@ExpenseDetailExpensePageContent
                    val currentBusinessId = businessId ?: return@ExpenseDetailExpensePageContent
                    vm.deleteExpense(currentBusinessId, expenseId, isOwner, page.expense.title)
                    pages.value = null
                }
            )
        }
        // onSubmit clears the page before onSaved runs, and onSaved learns from the form type
        // whether this was an edit. onBack with unsaved changes only raises pendingExit and leaves
        // the form open.
        val formContent =
            @Composable { form: ExpensePage.Form ->
                ExpenseNewExpenseFormPageContent(categories = categories, expenses = expenses, businessId = businessId, actorUserId = userId, today = today, canManage = isOwner, facetFlowScreenModel = facetFlowScreenModel, onRecordCreated = { expenseId, subjectKey -> vm.onExpenseCreated(expenseId, subjectKey, "expense_form") }, onDirtyChanged = { dirty -> formDirty.value = dirty }, onSubmit = { submittedForm ->
                    val currentBusinessId = businessId ?: return@ExpenseNewExpenseFormPageContent
                    vm.saveExpense(currentBusinessId, submittedForm)
                    pages.value = null
                    vm.onSaved(submittedForm.save.title, form is ExpensePage.Form.Edit)
                }, onBack = {
                    if (formDirty.value) {
                        // The page stays open here. Only pendingExit records the request to leave.
                        pendingExit.value = true
                    } else {
                        pages.value = null
                    }
                }, timeZone = timeZone, expenseBudgetDenominator = state, businessType = businessType, facetFlowState = facetFlowState, onFacetFlowScreenModel = facetFlowScreenModel, page = form)
            }
        // Writes the given rows as CSV with resolved category labels.
        val exportRows = { rows: List<ExpenseTransaction> ->
            exportLauncher.launch(
                bytes = ExpenseTransactionsCsvExporter.export(rows, categories, index).encodeToByteArray(),
                baseName = "expenses",
                extension = "csv"
            )
        }
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding()
        ) {
            // Branch order matters. A missing business and missing access are checked before any
            // page or selection state, so stale pages are never shown without access. An open page
            // takes priority over the list.
            when {
                businessId == null -> OraWorkspaceMessage(
                    title = "Select a workspace",
                    body = "Choose a company to manage expenses."
                )

                !hasExpenseAccess -> ExpenseAccessMessage(onBack = { navigator.pop() })

                // Width decides which shell hosts the open page. The `?: return` guards against
                // pages becoming null between the check above and this read.
                pages.value != null -> if (maxWidth >= ExpenseDesktopWorkspaceMinWidth()) ExpenseDesktopWorkspaceShell(
                    fixedPage = pages.value ?: return@BoxWithConstraints,
                    detailContent = detailContent,
                    formContent = formContent,
                    snackbarHostState = snackbarHostState,
                    onApprovalLimit = onApprovalLimit,
                    onCategories = { showCategoryManager.value = true },
                    onBackRequested = {
                        if (formDirty.value) {
                            // Same dirty-form guard as the form's own back action, so leaving
                            // through the shell cannot drop unsaved edits.
                            pendingExit.value = true
                        } else {
                            pages.value = null
                        }
                    },
                    subscriptionState = subscriptionState,
                    modifier = Modifier.fillMaxSize()
                ) else ExpenseWorkspaceShell(
                    miniWorkspace = { modifier ->
                        ExpensePagePlaceholder(
                            page = pages.value ?: return@ExpenseWorkspaceShell,
                            categoryLabel = index::label,
                            modifier = modifier.fillMaxSize(),
                            onBack = { pages.value = null }
                        )
                    },
                    detailContent = detailContent,
                    formContent = formContent,
                    onBack = {
                        if (formDirty.value) {
                            // Same dirty-form guard as the desktop shell, applied in the narrow
                            // layout.
                            pendingExit.value = true
                        } else {
                            pages.value = null
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )

                // With nothing selected, this list page is shown at every width. The narrow list
                // in the last branch is reached only when a selection exists but no page is open.
                selection.value == null -> ExpenseDesktopPage(
                    query = allQuery,
                    locale = state.pageSetup.locale,
                    search = desktopSearch.value,
                    sort = desktopSort.value,
                    pageIndex = desktopVisible.value,
                    expenses = expenses,
                    today = today,
                    timeZone = timeZone,
                    exportState = ExpenseExportUiState(),
                    usesPagingDownload = state.usesPagingDownload,
                    categories = index,
                    formDirty = formDirty,
                    createUsedBudget = state.expenses,
                    createPage = ExpenseFormPage.CREATE,
                    saveFacetContext = state.facetContent,
                    error = state.readError,
                    isSaving = false,
                    saveError = state.error,
                    organizationId = businessId,
                    organizationName = state.organizationName,
                    businessType = state.businessType,
                    selectedFilter = filter.value,
                    snackbarHostState = snackbarHostState,
                    subscriptionState = subscriptionState,
                    onApprovalLimit = onApprovalLimit,
                    onCategories = { showCategoryManager.value = true },
                    onExport = exportRows,
                    onFilterChange = { next ->
                        filter.value = next
                    },
                    onOpen = { open ->
                        selection.value = OraListSelection.Primary(open)
                        open.expenseId?.let { id ->
                            pages.value = ExpensePage.Detail(open, id)
                        }
                    },
                    onPage = { visual: Int -> desktopVisible.value = visual },
                    onSearch = { query: String ->
                        desktopSearch.value = query
                    },
                    onSort = { next ->
                        desktopSort.value = next
                        desktopVisible.value = 0
                    },
                    voiceCommand = state.pendingVoiceCommand,
                    onBack = leave,
                )

                // A selection with no open page is shown as a detail page built from the
                // selection, on wide screens only.
                maxWidth >= ExpenseDesktopWorkspaceMinWidth() -> ExpenseDesktopWorkspaceShell(
                    fixedPage = selection.value?.let { selected ->
                        ExpensePage.Detail(selected.payload, selected.recordId)
                    } ?: return@BoxWithConstraints,
                    detailContent = detailContent,
                    formContent = formContent,
                    snackbarHostState = snackbarHostState,
                    onApprovalLimit = onApprovalLimit,
                    onCategories = { showCategoryManager.value = true },
                    subscriptionState = subscriptionState,
                    modifier = Modifier.fillMaxSize()
                )

                else -> ExpenseWorkspaceShell(
                    miniWorkspace = { modifier ->
                        ExpenseListPage(
                            query = allQuery,
                            locale = state.pageSetup.locale,
                            subscriptionState = subscriptionState,
                            formatCredits = { credits -> formatCreditsUsage(credits, state.pageSetup.creditFormat) },
                            mobile = true,
                            brand = ExpenseWorkspaceBrand(
                                organizationId = businessId,
                                organizationName = state.organizationName,
                                businessType = state.businessType
                            ),
                            expenses = expenses,
                            today = today,
                            timeZone = timeZone,
                            selectedFilter = filter.value,
                            categoryFilters = state.categoryFilters,
                            selectedCategory = state,
                            datePresets = state.datePresets,
                            selectedDatePreset = state,
                            selectedDateRange = state,
                            monthOptions = state.monthOptions,
                            isResetVisible = state.isResetVisible,
                            isLoading = state.isLoading,
                            usesPagingDownload = state.usesPagingDownload,
                            exportState = ExpenseExportUiState(),
                            error = state.readError,
                            businessId = businessId,
                            categories = index,
                            facetContent = state.facetContent,
                            onSearch = { query -> allQuery = query },
                            onFilter = { next -> filter.value = next },
                            onApprovalLimit = onApprovalLimit,
                            onCategories = { showCategoryManager.value = true },
                            onExport = exportRows,
                            onOpen = { open ->
                                selection.value = OraListSelection.Primary(open)
                                open.expenseId?.let { id ->
                                    pages.value = ExpensePage.Detail(open, id)
                                }
                            },
                            formDirty = formDirty,
                            voiceCommand = state.pendingVoiceCommand,
                            showEmptyAddButton = state.expenses.isEmpty(),
                            onBack = leave,
                            modifier = modifier.fillMaxSize(),
                        )
                    },
                    detailContent = detailContent,
                    formContent = formContent,
                    onBack = {
                        if (formDirty.value) {
                            // Dirty-form guard for the narrow list layout. Without it, going back
                            // from a form reached from the list would discard changes.
                            pendingExit.value = true
                        } else {
                            pages.value = null
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
