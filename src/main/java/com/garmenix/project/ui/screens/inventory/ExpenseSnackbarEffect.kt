/*
 * Takes the expense event held in the current state value and, for a ShowSnackbar event, shows its
 * message as a short snackbar and then sends ConsumeEvent to the screen model.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseEvent
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.expense.ExpenseUiState

internal suspend fun expenseSnackbarEffect(
  snackbarHostState: SnackbarHostState,
  expenseScreenModel: ExpenseScreenModel,
  expenseState: State<ExpenseUiState>,
): Unit {
  val state: ExpenseUiState = expenseState.value
  when(val e = state.event) {
    is ExpenseEvent.ShowSnackbar -> {
      snackbarHostState.showSnackbar(message = e.message,
          duration = SnackbarDuration.Short)
      // Reached only once showSnackbar resumes, after dismissal or timeout; cancellation while
      // showing skips it.
      expenseScreenModel.onAction(ExpenseAction.ConsumeEvent)
    }
    null -> Unit
  }
}
