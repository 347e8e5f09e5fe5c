/*
 * Renders an expense entry form whose field values live in remembered Compose state and are
 * assembled into an ExpenseDomain on save. Values flow down into ExpenseQuickEntryCard,
 * ExpenseAdvancedOptionsSection and ExpenseSaveButtonRow, and their callbacks write changes back
 * into this state. Three top-level values are shared with other forms.
 * lastUsedExpensePaymentMethod and lastUsedExpenseShowAdvanced seed the initial payment method and
 * advanced-section visibility and are written back here. recentExpensePresets feeds the quick-fill
 * row and is reordered on every save. A save hands the expense, the save action's close flag and
 * any receipt bytes to onSubmit, after which the form may clear itself and refocus the name field.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import com.garmenix.project.domain.models.supabase.inventory.plusRecurrencePeriod
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.screens.composables.common.camera.ImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.theme.FormTokens
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlin.uuid.Uuid
import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * businessId is copied into the expense's businessId and userId becomes createdBy. onSubmit gets
 * the built expense, the chosen action's closeAfterSave flag and the receipt bytes, or null when
 * no receipt was picked.
 */
@Composable
fun ExpenseForm(
    onDirtyChange: (Boolean) -> Unit,
    businessId: String,
    onSubmit: (ExpenseDomain, closeAfterSave: Boolean, attachmentBytes: ByteArray?) -> Unit,
    userId: String,
    rawMaterials: List<RawMaterialDomain>,
    products: List<ProductDomain>,
    categoryHierarchy: List<FacetFlowCategoryDomain> = emptyList(),
    modifier: Modifier = Modifier
) {
    // Computed once, on first composition, in the system zone. It is reused as the default expense
    // date, as the latest date the date picker accepts, and as the date restored when the form is
    // cleared.
    val today = remember { OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date }

    // Core fields
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var supplierName by remember { mutableStateOf("") }
    // lastUsedExpensePaymentMethod is read only when this state is first created, so later writes
    // to it affect forms composed afterwards, not this one.
    var selectedPaymentMethod by remember {
        mutableStateOf(
            lastUsedExpensePaymentMethod
        )
    }
    var expenseDate by remember { mutableStateOf(today) }
    var showAdvancedOptions by remember {
        mutableStateOf(
            lastUsedExpenseShowAdvanced
        )
    }
    // The chosen save action stays selected across saves while the form is alive; only the save
    // menu writes it.
    var selectedSaveAction by remember { mutableStateOf(ExpenseSaveAction.ADD) }
    var saveMenuExpanded by remember { mutableStateOf(false) }

    // Dropdown state
    var paymentMethodExpanded by remember { mutableStateOf(false) }

    // Date picker state
    var showDatePicker by remember { mutableStateOf(false) }

    // Focus management
    val nameFocusRequester = remember { FocusRequester() }
    val amountFocusRequester = remember { FocusRequester() }
    // A counter whose only job is to key the LaunchedEffect below. Incrementing it restarts the
    // effect and moves focus back to the name field.
    var focusCycle by remember { mutableStateOf(0) }
    val fieldColors = FormTokens.fieldColors()
    // Becomes true on every save click and returns to false only when the form is fully cleared.
    // Field errors can therefore show after any attempted save.
    var hasError by remember { mutableStateOf(false) }

    // Recurrence
    var isRecurring by remember { mutableStateOf(false) }
    var recurrenceFrequency by remember { mutableStateOf(RecurrenceFrequency.MONTHLY) }
    var recurrenceEndDate by remember { mutableStateOf<LocalDate?>(null) }
    var showRecurrenceEndDatePicker by remember { mutableStateOf(false) }

    // Receipt image
    var receiptFileName by remember { mutableStateOf<String?>(null) }
    var receiptImageBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Keyed on the byte array reference, so decoding reruns only when a new receipt is picked or
    // removed. If decoding fails the preview is null, but the bytes are still kept and submitted.
    val receiptImagePreview: ImageBitmap? = remember(receiptImageBytes) {
        receiptImageBytes?.let { runCatching { it.decodeToImageBitmap() }.getOrNull() }
    }
    // The picker callback replaces both the file name and the bytes, so a second pick overwrites
    // the first receipt.
    val receiptPickerLauncher: ImageSourceLauncher =
        rememberImageSourceLauncher("Add a receipt photo") { picked ->
            receiptFileName = picked.name
            receiptImageBytes = picked.bytes
        }

    // Only the four text fields and the receipt count toward dirtiness. A changed date, payment
    // method or recurrence setting alone leaves the form reported as clean.
    ReportFormDirty(
        dirty = listOf(name, description, amount, supplierName).any { it.isNotBlank() } ||
            receiptImageBytes != null,
        onDirtyChange = onDirtyChange
    )

    // Runs on first composition to focus the name field. It runs again after each focusCycle
    // increment.
    LaunchedEffect(focusCycle) {
        nameFocusRequester.requestFocus()
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Quick fill recent presets
        if (recentExpensePresets.isNotEmpty()) {
            // A preset overwrites name, amount, payment method and description but leaves the
            // date, supplier, recurrence and receipt untouched. It then refocuses the name field.
            ExpenseRecentPresetsRow(
                presets = recentExpensePresets,
                onPresetSelected = { preset ->
                    name = preset.name
                    amount = preset.amount
                    selectedPaymentMethod = preset.paymentMethod
                    description = preset.description
                    focusCycle++
                }
            )
        }

        // Category Hierarchy Breadcrumb
        if (categoryHierarchy.isNotEmpty()) {
            // The breadcrumb lists the hierarchy in order, root first. For example, categories
            // Operations then Utilities show as "Operations > Utilities", and the id of Utilities
            // becomes the saved categoryId.
            val categoryPath = categoryHierarchy.joinToString(" > ") { it.categoryName }

            OutlinedTextField(
                value = categoryPath,
                onValueChange = { }, // Non-editable
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text("Category") },
                leadingIcon = { Icon(Icons.Default.Category, contentDescription = null) },
                colors = OutlinedTextFieldDefaults.colors(
                    disabledTextColor = MaterialTheme.colorScheme.onSurface,
                    disabledBorderColor = MaterialTheme.colorScheme.outline,
                    disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }

        // Choosing a payment method also updates lastUsedExpensePaymentMethod, so the next form
        // starts with it even if this one is never saved.
        ExpenseQuickEntryCard(
            name = name,
            onNameChange = { name = it },
            amount = amount,
            onAmountChange = { amount = it },
            expenseDate = expenseDate,
            today = today,
            onDateClick = { showDatePicker = true },
            selectedPaymentMethod = selectedPaymentMethod,
            paymentMethodExpanded = paymentMethodExpanded,
            onPaymentMethodExpandedChange = { paymentMethodExpanded = it },
            onPaymentMethodSelected = {
                selectedPaymentMethod = it
                lastUsedExpensePaymentMethod = it
                paymentMethodExpanded = false
            },
            hasError = hasError,
            fieldColors = fieldColors,
            nameFocusRequester = nameFocusRequester,
            amountFocusRequester = amountFocusRequester,
            isRecurring = isRecurring,
            onRecurringChange = { isRecurring = it },
            recurrenceFrequency = recurrenceFrequency,
            onFrequencyChange = { recurrenceFrequency = it },
            recurrenceEndDate = recurrenceEndDate,
            onEndDateClick = { showRecurrenceEndDatePicker = true },
            onClearEndDate = { recurrenceEndDate = null }
        )

        // Toggling writes the new visibility straight to lastUsedExpenseShowAdvanced, so later
        // forms open with the same state.
        TextButton(
            onClick = {
                showAdvancedOptions = !showAdvancedOptions
                lastUsedExpenseShowAdvanced = showAdvancedOptions
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(
                if (showAdvancedOptions) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null
            )
            Spacer(Modifier.width(6.dp))
            Text(if (showAdvancedOptions) "Hide optional details" else "Add optional details")
        }

        AnimatedVisibility(
            visible = showAdvancedOptions,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // Removing the receipt clears both the name and the bytes. The preview then becomes
            // null, and the form reads as clean if the text fields are also blank.
            ExpenseAdvancedOptionsSection(
                supplierName = supplierName,
                onSupplierNameChange = { supplierName = it },
                description = description,
                onDescriptionChange = { description = it },
                fieldColors = fieldColors,
                receiptImagePreview = receiptImagePreview,
                receiptFileName = receiptFileName,
                onPickReceipt = { receiptPickerLauncher.launch() },
                onRemoveReceipt = {
                    receiptFileName = null
                    receiptImageBytes = null
                }
            )
        }

        Spacer(Modifier.height(8.dp))

        // Action button
        ExpenseSaveButtonRow(
            selectedSaveAction = selectedSaveAction,
            saveMenuExpanded = saveMenuExpanded,
            onSaveMenuExpandedChange = { saveMenuExpanded = it },
            onSaveActionSelected = {
                selectedSaveAction = it
                saveMenuExpanded = false
            },
            enabled = name.isNotBlank() && amount.isNotBlank() && selectedPaymentMethod != null
        ) {
            // Set before validation, so the error styling turns on even when the check below
            // fails. The button is enabled only when that same condition holds.
            hasError = true
            // This check repeats the button's enabled condition and is what makes the later
            // selectedPaymentMethod!! non-null.
            if (name.isNotBlank() && amount.isNotBlank() && selectedPaymentMethod != null) {
                // The picked calendar day is combined with the current wall-clock time in the
                // system zone, so several expenses saved on one day keep their save order;
                // createdAt and lastUpdated share this instant.
                val expenseInstant =
                    LocalDateTime(
                        expenseDate,
                        OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).time
                    ).toInstant(TimeZone.currentSystemDefault())
                // The id is a fresh random UUID on every save; categoryId is the
                // leaf of the breadcrumb, or null when there is no hierarchy; an amount that does
                // not parse as a Float becomes 0f.
                val expense = ExpenseDomain(
                    businessId = businessId,
                    name = name,
                    id = Uuid.random().toString(),
                    description = description,
                    categoryId = categoryHierarchy.lastOrNull()?.id,
                    amount = amount.toFloatOrNull() ?: 0f,
                    paymentMethod = selectedPaymentMethod!!,
                    image = "",
                    supplierName = supplierName.ifBlank { null },
                    createdAt = expenseInstant,
                    createdBy = userId,
                    lastUpdated = expenseInstant,
                    recurrenceFrequency = if (isRecurring) recurrenceFrequency else null,
                    nextOccurrenceDate = if (isRecurring)
                        expenseDate.plusRecurrencePeriod(recurrenceFrequency)
                    else null,
                    recurrenceEndDate = if (isRecurring) recurrenceEndDate else null
                )
                // A preset stores the raw amount text, not the parsed Float, so quick-filling
                // restores exactly what was typed.
                val expensePreset = RecentExpensePreset(name, amount, selectedPaymentMethod, description)
                val existingPresets = recentExpensePresets
                // Any entry equal to the new preset is removed first. A repeated save therefore
                // moves that entry to the front instead of duplicating it.
                existingPresets.removeAll { it == expensePreset }
                existingPresets.add(0, expensePreset)
                // This caps the list at five, newest first. With five distinct presets, a sixth
                // distinct save grows the list to six and drops the oldest. Re-saving an existing
                // preset keeps the size at five.
                if (existingPresets.size > 5) {
                    existingPresets.removeLast()
                }

                // The preset list is updated before onSubmit is called, so a preset is recorded
                // even if the caller's save later fails.
                onSubmit(expense, selectedSaveAction.closeAfterSave, receiptImageBytes)
                // Clearing happens only for an action that neither closes nor preserves inputs.
                // The payment method is left selected and recorded as last used, and the
                // advanced-section visibility is recorded too. The date goes back to today and
                // recurrence goes back to a non-recurring monthly default.
                if (!selectedSaveAction.closeAfterSave && !selectedSaveAction.preserveInputs) {
                    lastUsedExpensePaymentMethod = selectedPaymentMethod
                    lastUsedExpenseShowAdvanced = showAdvancedOptions
                    name = ""
                    description = ""
                    amount = ""
                    supplierName = ""
                    expenseDate = today
                    isRecurring = false
                    recurrenceFrequency = RecurrenceFrequency.MONTHLY
                    recurrenceEndDate = null
                    receiptFileName = null
                    receiptImageBytes = null
                    hasError = false
                }
                // Any action that keeps the form open returns focus to the name field, whether or
                // not the inputs were cleared.
                if (!selectedSaveAction.closeAfterSave) {
                    focusCycle++
                }

            }
        }
    }

    // Date Picker Dialog
    if (showDatePicker) {
        // The validator allows today and any earlier date but no future date. Picking a date does
        // not close the dialog here; only onDismiss hides it.
        SingleDatePickerDialog(
            selectedDate = expenseDate,
            dateValidator = { date -> date <= today },
            onDismiss = { showDatePicker = false },
            onDateSelected = { date ->
                expenseDate = date
            }
        )
    }

    // Recurrence End Date Picker Dialog
    if (showRecurrenceEndDatePicker) {
        // The picker opens on the current end date, or on the expense date when none is set. It
        // accepts the expense date or any later day. Changing the expense date afterwards does not
        // revise an end date that was already chosen.
        val endDateMin = recurrenceEndDate ?: expenseDate
        SingleDatePickerDialog(
            selectedDate = endDateMin,
            dateValidator = { date -> date >= expenseDate },
            onDismiss = { showRecurrenceEndDatePicker = false },
            onDateSelected = { date ->
                recurrenceEndDate = date
            }
        )
    }

}
