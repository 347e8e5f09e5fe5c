/*
 * Builds the add/edit expense screen as a fixed top bar over a scrolling column of form sections.
 * Every section reads the same form state, and most edits go back through the single `onChange`
 * callback. The preview is computed once per composition and handed to the payment, date and
 * cash-after sections, so all three show figures from the same calculation. Pickers, receipt
 * actions, save and close each have their own callback instead of using `onChange`.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.accounts.dashboard.WarningNote
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.expense.models.ExpenseFormCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.models.ExpensePresetUi
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.calculateExpenseFormPreview

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

@Composable
fun ExpenseFormContent(
    form: ExpenseFormState,
    money: ExpenseFormMoney,
    categoryIndex: ExpenseCategoryIndex,
    presets: List<ExpensePresetUi>,
    countsInProfit: Boolean,
    isOwner: Boolean,
    today: LocalDate,
    timeZone: TimeZone,
    callbacks: ExpenseFormCallbacks,
    approvalNote: String? = null,
) {
    // Recomputed on every recomposition from the current form, money and time zone; it is not
    // remembered, so each change to those inputs yields a fresh preview.
    val preview = calculateExpenseFormPreview(form, money, timeZone)
    val update = callbacks.onChange

    Column(Modifier.fillMaxSize()) {
        // The title switches to edit mode whenever `form.editing` is non-null; the back arrow
        // calls `onClose`.
        MoneyTopBar(
            title = if (form.editing != null) "Edit expense" else "Add expense",
            null,
            onBack = callbacks.onClose,
        )

        // `weight(1f)` gives this column the height left below the top bar, so only the sections
        // scroll while the bar stays fixed.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            ExpenseAmountSection(form, update)

            ExpenseNameSection(form, presets, update)

            ExpensePaymentSection(form, money, preview, isOwner, update)

            ExpenseCategorySection(form, categoryIndex, callbacks.onPickCategory)

            // The date section gets the same preview as the payment section, plus a separate
            // callback for earlier dates.
            ExpenseDateSection(form, money, preview, today, update, callbacks.onEarlierDate)

            ExpenseCoverageSection(
                form = form,
                countsInProfit = countsInProfit,
                today = today,
                onChange = update,
                onPickStart = callbacks.onPickCoverageStart,
                onEditCategory = callbacks.onEditCategory,
            )

            ExpenseRecurrenceSection(form, today, update, callbacks.onPickEndDate)

            ExpenseOptionalDetailsSection(
                form = form,
                onChange = update,
                onPickReceipt = callbacks.onPickReceipt,
                onRemoveReceipt = callbacks.onRemoveReceipt,
            )

            ExpenseCashAfterSection(money, preview)

            // The warning is drawn only when `approvalNote` is non-null; an empty string still
            // shows an empty note.
            approvalNote?.let { WarningNote(it) }

            // Save sits last, after the cash-after figures and any warning.
            ExpenseSaveActionsSection(form, callbacks.onSave)
        }
    }
}
