/*
 * Lets the user choose between no return-day limit (null) and a set number of days. It keeps no
 * state of its own: each choice goes up through onDaysChange, and the caller must pass the new
 * value back in as days.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.NumberStepper
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * days is the only state: null selects "No limit" and hides the stepper, and any number selects
 * "Days" and shows the stepper.
 */
@Composable
internal fun ReturnWindowSetting(
  days: Int?,
  colors: OraSemanticColors,
  onDaysChange: (Int?) -> Unit,
) {
  ReturnRuleSection(
    title = "Return window",
    description =
      "After this many days, the cashier sends the return to the owner or a manager to approve.",
    colors = colors,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
      ) {
        SheetChoiceChip(
          label = "No limit",
          selected = days == null,
          colors = colors,
          onClick = { onDaysChange(null) },
        )
        // If days is already set, clicking this chip sends the same value again, so 30 stays 30.
        SheetChoiceChip(
          label = "Days",
          selected = days != null,
          colors = colors,
          // Switching from "No limit" starts at 7 days.
          onClick = { onDaysChange(days ?: 7) },
        )
      }

      if (days != null) {
        // The stepper is given bounds of 1 to 365, and each new count goes straight to
        // onDaysChange; going back to null is done through the "No limit" chip.
        NumberStepper(
          value = days,
          min = 1,
          max = 365,
          decreaseLabel = "One day less",
          increaseLabel = "One day more",
          colors = colors,
          onChange = onDaysChange,
        )
      }
    }
  }
}
