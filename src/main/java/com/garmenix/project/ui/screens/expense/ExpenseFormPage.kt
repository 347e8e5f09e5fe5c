package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import cafe.adriel.voyager.navigator.internal.BackHandler

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.screens.composables.common.UnsavedChangesDialog
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.screens.composables.expense.SingleDatePickerDialog
import com.garmenix.project.ui.screens.expense.form.ExpenseCategorySettingsDialog
import com.garmenix.project.ui.screens.expense.form.ExpenseFormContent
import com.garmenix.project.ui.screens.expense.form.ExpenseShortfallDialog
import com.garmenix.project.ui.screens.expense.models.ExpenseFormCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpenseFormSheet
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.models.ExpenseShortfall
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.calculateExpenseFormPreview
import com.garmenix.project.ui.screens.expense.utils.duplicateExpenseMessage
import com.garmenix.project.ui.screens.expense.utils.expensePresets
import com.garmenix.project.ui.screens.expense.utils.expenseShortfall
import com.garmenix.project.ui.screens.expense.utils.findDuplicateExpense
import com.garmenix.project.ui.screens.expense.utils.needsApproval
import com.garmenix.project.ui.screens.expense.utils.toDomain
import com.garmenix.project.ui.screens.expense.utils.toExpenseFormMoney
import com.garmenix.project.ui.screens.expense.utils.withApproval

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlin.time.Instant

/**
 * The expense entry form.
 *
 * [initial] is the blank-or-prefilled state to open; [money] is the money-in-hand
 * snapshot it checks shortfalls against. [onSave] receives the assembled domain, the
 * optional receipt bytes, and an [ExpenseTopUp] when the user covers a shortfall.
 */
@Composable
fun ExpenseFormPage(
    initial: ExpenseFormState,
    money: MoneyInHandSnapshot,
    /** The business's expense categories. */
    categories: List<FacetFlowCategoryDomain>,
    /** Existing expenses — the source for quick-add presets and the duplicate check. */
    expenses: List<ExpenseDomain>,
    businessId: String,
    userId: String,
    /** Today — the latest date the "earlier" date picker allows. */
    today: LocalDate,
    /** Whether the user is the owner; an owner may save despite a shortfall. */
    isOwner: Boolean,
    /** The business's expense policy — its approval threshold decides whether the
     *  recorded expense lands pending. */
    policy: ExpensePolicyDomain,
    /** The shared categories page in pick mode, owned by the caller — the form only
     *  opens the screen and reports the pick. Returns the picked expense category's id;
     *  cancel fires [onDismiss]. */
    categoryPicker: @Composable (onPick: (String) -> Unit, onDismiss: () -> Unit) -> Unit,
    /** Saves a category edited in the settings sheet — owner-only. */
    onUpdateCategory: (FacetFlowCategoryDomain) -> Unit,
    /** Persists the expense. A non-null [ExpenseTopUp] means the user is covering a
     *  shortfall. */
    onSave: (ExpenseDomain, ByteArray?, ExpenseTopUp?) -> Unit,
    /** Leaves the form. */
    onClose: () -> Unit,
    /** Reports whether the form has unsaved changes. */
    onDirtyChange: (Boolean) -> Unit = {},
    /** A guarded exit requested outside this page by its host. */
    pendingExit: (() -> Unit)? = null,
    onPendingExitCancelled: () -> Unit = {},
) {
    val tz = TimeZone.currentSystemDefault()
    var form by remember { mutableStateOf(initial) }
    // Baseline is what the form counts as saved. It starts at initial and is reset after each
    // save-and-add-another.
    var baseline by remember { mutableStateOf(initial) }
    var showUnsavedChanges by remember { mutableStateOf(false) }
    // Only showOptional and tried are left out of the comparison, so expanding details or
    // revealing errors never counts as an edit; any other field differing from baseline does.
    val hasUnsavedChanges = form.copy(
        showOptional = false,
        tried = false,
    ) != baseline.copy(
        showOptional = false,
        tried = false,
    )
    val requestClose = remember(hasUnsavedChanges, onClose) {
        {
            if (hasUnsavedChanges) showUnsavedChanges = true else onClose()
        }
    }
    // A host-requested exit wins over onClose. The host's pending request is cleared before it
    // runs, so it fires once; onClose runs only when no request is pending.
    val exit = remember(pendingExit, onPendingExitCancelled, onClose) {
        {
            pendingExit?.also { onPendingExitCancelled() }?.invoke() ?: onClose()
        }
    }
    ReportFormDirty(hasUnsavedChanges, onDirtyChange)
    // Any non-null pendingExit opens the unsaved-changes dialog, whether or not the form is dirty.
    LaunchedEffect(pendingExit) {
        if (pendingExit != null) showUnsavedChanges = true
    }
    var sheet by remember { mutableStateOf<ExpenseFormSheet?>(null) }
    val index = remember(categories) { ExpenseCategoryIndex(categories) }
    val byId = remember(categories) { categories.associateBy { it.id } }
    val selectedCategory: FacetFlowCategoryDomain? = form.categoryId?.let { byId[it] }

    // Choosing a different category resets its coverage to that category's default,
    // unless the user already chose a coverage.
    val updateForm: (ExpenseFormState) -> Unit = remember(byId) {
        { next ->
            form = if (next.categoryId != form.categoryId && !next.coverageChosen) {
                // A null or unknown category id falls back to DAY coverage.
                val category = next.categoryId?.let { byId[it] }
                next.copy(
                    coverage = category?.defaultCoverage ?: ExpenseCoverage.DAY,
                    coverageStart = null,
                )
            } else {
                next
            }
        }
    }

    val formMoney = remember(money) { money.toExpenseFormMoney(tz) }
    var pendingShortfall by remember { mutableStateOf<ExpenseShortfall?>(null) }
    var pendingAnother by remember { mutableStateOf(false) }
    val commit: (ExpenseFormState, Boolean, ExpenseTopUp?) -> Unit = remember(
        policy, isOwner, tz, businessId, userId, onSave, exit,
    ) {
        { toSave, another, topUp ->
            val expense = toSave.toDomain(businessId, userId, tz).withApproval(
                toSave.needsApproval(policy = policy, isOwner = isOwner),
            )
            onSave(expense, toSave.receiptBytes, topUp)
            if (another) {
                // The next entry becomes the new baseline, so a fresh form after save-and-another
                // is not dirty.
                form = toSave.nextEntry()
                baseline = form
            } else {
                // Goes through exit so a host's pending exit continues after the save.
                exit()
            }
        }
    }

    // "Already added" guard: a matching existing expense asks before saving;
    // confirming saves anyway.
    var duplicateMessage by remember { mutableStateOf<String?>(null) }

    // Validates, then asks about a duplicate or a shortfall before committing.
    val trySave: (Boolean, Boolean) -> Unit = remember(
        policy, isOwner, formMoney, tz, expenses, today, commit,
    ) {
        { another, duplicateConfirmed ->
            val shortfall = if (form.needsApproval(policy, isOwner)) {
                null
            } else {
                expenseShortfall(form, formMoney, calculateExpenseFormPreview(form, formMoney, tz))
            }
            // One instant serves both the duplicate search and its message, so they agree on
            // "now".
            val now: Instant = OraClock.now()
            // The duplicate search is skipped after the user confirmed "Add again" and while the
            // form is invalid.
            val duplicate = if (!duplicateConfirmed && form.isValid) {
                findDuplicateExpense(form, expenses, now, tz)
            } else {
                null
            }
            // Kept for the duplicate and shortfall dialogs, which save later with the same choice.
            pendingAnother = another
            // A shortfall blocks a non-owner the same way an invalid form does: nothing is saved
            // and errors are shown. An owner is asked about a duplicate first, then about the
            // shortfall.
            if (form.isValid && (shortfall == null || isOwner)) {
                if (duplicate != null) {
                    duplicateMessage = duplicateExpenseMessage(duplicate, now, today, tz)
                    sheet = ExpenseFormSheet.DUPLICATE
                } else if (shortfall != null) {
                    pendingShortfall = shortfall
                    sheet = ExpenseFormSheet.SHORTFALL
                } else {
                    commit(form, another, null)
                }
            } else {
                form = form.copy(tried = true)
            }
        }
    }

    // Quick-add presets from the existing expenses.
    val presets = remember(expenses) { expensePresets(expenses) }

    // One launcher serves the receipt photo.
    val receiptPicker = rememberImageSourceLauncher(
        title = "Add a receipt photo",
        onPicked = { image ->
            form = form.copy(receiptBytes = image.bytes, receiptName = image.name)
        },
    )

    ExpenseFormContent(
        form = form,
        money = formMoney,
        categoryIndex = index,
        presets = if (form.editing == null) presets else emptyList(),
        countsInProfit = selectedCategory?.countsInProfit ?: true,
        isOwner = isOwner,
        approvalNote = policy.approvalLimit
            ?.takeIf { form.needsApproval(policy, isOwner) }
            ?.let { limit ->
                "This is above ${formatCurrency(limit)}, so the owner approves it " +
                    "before it counts in money in hand and profit."
            },
        today = today,
        timeZone = tz,
        callbacks = ExpenseFormCallbacks(
            onChange = updateForm,
            onClose = requestClose,
            onPickCategory = { sheet = ExpenseFormSheet.PICK_CATEGORY },
            onEarlierDate = { sheet = ExpenseFormSheet.EARLIER },
            onPickEndDate = { sheet = ExpenseFormSheet.ENDS },
            onPickCoverageStart = { sheet = ExpenseFormSheet.COVERAGE_START },
            onPickReceipt = { receiptPicker.launch() },
            onRemoveReceipt = {
                form = form.copy(receiptBytes = null, receiptName = null)
            },
            onSave = { before -> trySave(before, false) },
            onEditCategory = if (isOwner && selectedCategory != null) {
                { sheet = ExpenseFormSheet.CATEGORY_SETTINGS }
            } else {
                null
            },
        ),
    )

    // Back with unsaved changes asks first, unless a sheet is open.
    BackHandler(enabled = hasUnsavedChanges && sheet == null) { showUnsavedChanges = true }

    if (showUnsavedChanges) {
        UnsavedChangesDialog(
            canSave = form.isValid,
            onSaveAndExit = {
                showUnsavedChanges = false
                trySave(false, false)
            },
            onDiscard = {
                showUnsavedChanges = false
                exit()
            },
            onDismiss = {
                showUnsavedChanges = false
                onPendingExitCancelled()
            },
        )
    }

    when (sheet) {
        null -> Unit
        ExpenseFormSheet.PICK_CATEGORY -> categoryPicker(
            { picked -> updateForm(form.copy(categoryId = picked)); sheet = null },
            { sheet = null },
        )
        ExpenseFormSheet.EARLIER -> SingleDatePickerDialog(
            selectedDate = form.date,
            dateValidator = { it <= today },
            onDismiss = { sheet = null },
            onDateSelected = { date -> form = form.copy(date = date); sheet = null },
        )
        ExpenseFormSheet.ENDS -> {
            // With no end date yet, the picker opens on the expense date, and only that date or
            // later can be chosen.
            val endsOn = form.endsOn ?: form.date
            SingleDatePickerDialog(
                selectedDate = endsOn,
                dateValidator = { it >= form.date },
                onDismiss = { sheet = null },
                onDateSelected = { date -> form = form.copy(endsOn = date); sheet = null },
            )
        }
        ExpenseFormSheet.CATEGORY_SETTINGS -> selectedCategory?.let { category ->
            ExpenseCategorySettingsDialog(
                category = category,
                onSave = { updated ->
                    onUpdateCategory(updated)
                    if (form.editing == null) {
                        form = form.copy(
                            coverage = updated.defaultCoverage ?: ExpenseCoverage.DAY,
                            coverageStart = null,
                            coverageChosen = false,
                        )
                    }
                    sheet = null
                },
                onDismiss = { sheet = null },
            )
        }
        ExpenseFormSheet.COVERAGE_START -> SingleDatePickerDialog(
            selectedDate = form.coverageFrom,
            dateValidator = { true }, // any date, past or future
            onDismiss = { sheet = null },
            onDateSelected = { date ->
                // A start on the expense date itself is stored as "no separate start".
                form = form.copy(
                    coverageStart = if (date != form.date) date else null,
                    coverageChosen = true,
                )
                sheet = null
            },
        )
        ExpenseFormSheet.DUPLICATE -> OraConfirmDialog(
            title = "Already added?",
            message = duplicateMessage.orEmpty(),
            confirmLabel = "Add again",
            onConfirm = { sheet = null; trySave(pendingAnother, true) },
            onDismiss = { sheet = null },
            dismissLabel = "Don't add",
        )
        ExpenseFormSheet.SHORTFALL -> pendingShortfall?.let { shortfall ->
            ExpenseShortfallDialog(
                shortfall = shortfall,
                onOwnerPaid = {
                    sheet = null
                    commit(form.copy(paidFrom = ExpensePaidFrom.OWNER), pendingAnother, null)
                },
                onSave = { topUp ->
                    sheet = null
                    commit(form, pendingAnother, topUp)
                },
                onDismiss = { sheet = null },
            )
        }
    }
}
