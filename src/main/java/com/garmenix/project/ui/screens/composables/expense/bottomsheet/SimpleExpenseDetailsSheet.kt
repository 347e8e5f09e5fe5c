/*
 * Edits an expense in local drafts and sends a changed copy to onUpdateExpense on Save. Nothing is
 * reported before then. The drafts are keyed on expense.id, so opening a different expense resets
 * them, while new field values for the same id are not picked up. Save needs a positive amount.
 * Delete goes straight to onDeleteExpense with no confirmation inside this sheet.
 */
package com.garmenix.project.ui.screens.composables.expense.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock

/**
 * An expense opened from the inventory list: amount, description, supplier and category can be
 * changed and saved, or the expense deleted. [expenseCategoryOptions] are (id, label) pairs.
 */
@Composable
fun SimpleExpenseDetailsSheet(
    expense: ExpenseDomain,
    onDismiss: () -> Unit,
    onUpdateExpense: (ExpenseDomain, UpdateType) -> Unit,
    onDeleteExpense: () -> Unit,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    categoryLabelsById: Map<String, String>,
    expenseCategoryOptions: List<Pair<String, String>>
) {
    // The amount is edited as text, starting from the Float's toString, for example "500.0".
    var amount by remember(expense.id) { mutableStateOf(expense.amount.toString()) }
    var description by remember(expense.id) { mutableStateOf(expense.description) }
    // A missing supplier is edited as an empty string and turned back into null when saved blank.
    var supplierName by remember(expense.id) { mutableStateOf(expense.supplierName.orEmpty()) }
    var categoryId by remember(expense.id) { mutableStateOf(expense.categoryId) }
    // The amount is parsed again on every recomposition: "12.5" gives 12.5f, while "" or "abc"
    // gives null. Both the error state and the Save button depend on this value.
    val parsedAmount = amount.toFloatOrNull()

    // Horizontal padding is 24dp on tablets or large screens and 16dp otherwise. The column
    // scrolls so the buttons stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isTablet || isLargeScreen) 24.dp else 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(expense.name, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("Close") }
        }
        // The category line appears only when a category is set. Its label comes from
        // categoryLabelsById, then from the matching option, and otherwise is the raw id.
        categoryId?.let { id ->
            Text(
                text = categoryLabelsById[id] ?: expenseCategoryOptions.firstOrNull { it.first == id }?.second ?: id,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The field is flagged when the text is not a number or is not above zero, for example "",
        // "0" or "-3".
        OutlinedTextField(
            value = amount,
            onValueChange = { amount = it },
            label = { Text("Amount") },
            isError = parsedAmount == null || parsedAmount <= 0f,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = description,
            onValueChange = { description = it },
            label = { Text("Description") },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = supplierName,
            onValueChange = { supplierName = it },
            label = { Text("Supplier") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The chips appear only when options exist. Tapping a chip sets the draft category, and
        // the chip matching it is drawn as selected.
        if (expenseCategoryOptions.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                expenseCategoryOptions.forEach { (id, label) ->
                    FilterChip(
                        selected = categoryId == id,
                        onClick = { categoryId = id },
                        label = { Text(label) }
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The delete callback receives no expense, so the caller must already know which
            // expense this sheet shows.
            OutlinedButton(onClick = onDeleteExpense) { Text("Delete") }
            // Save sends a copy stamped with OraClock.now(). The update type is PRICE_UPDATED when
            // the parsed amount differs from the stored one and PRODUCT_MODIFIED otherwise.
            // Changing 500.0 to "650" gives PRICE_UPDATED. Leaving "500.0" and editing only the
            // description gives PRODUCT_MODIFIED, because the text parses back to the same Float.
            Button(
                enabled = parsedAmount != null && parsedAmount > 0f,
                onClick = {
                    onUpdateExpense(
                        expense.copy(
                            amount = parsedAmount ?: expense.amount,
                            description = description,
                            supplierName = supplierName.ifBlank { null },
                            categoryId = categoryId,
                            lastUpdated = OraClock.now()
                        ),
                        // Same update type the details sheet uses for an expense's amount.
                        if (parsedAmount != expense.amount) UpdateType.PRICE_UPDATED else UpdateType.PRODUCT_MODIFIED
                    )
                }
            ) { Text("Save") }
        }
    }
}
