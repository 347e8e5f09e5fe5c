/*
 * Shows a full-height modal bottom sheet for editing a customer form, with a title, the form
 * fields, a save button and a cancel button. The sheet keeps no form state of its own: each edit
 * goes out through onFormChange, and the caller passes the updated form back in. Saving is allowed
 * only when the form has a name and no save is running.
 */
package com.garmenix.project.ui.screens.customers.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerFormSheet(
  title: String,
  subtitle: String,
  form: CustomerForm,
  isSaving: Boolean,
  showRegular: Boolean,
  onFormChange: (CustomerForm) -> Unit,
  onSave: () -> Unit,
  onDismiss: () -> Unit,
) {
  val colors = oraSemanticColors()
  // While isSaving is true, repeated taps cannot call onSave again; for example, a named form that
  // is being saved shows a disabled "Saving…" button.
  val canSave = form.hasName && !isSaving
  // Submit is ignored while the form can't be saved.
  val save: () -> Unit = remember(canSave, onSave) {
    { if (canSave) onSave() }
  }

  ModalBottomSheet(
    onDismissRequest = onDismiss,
    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    containerColor = colors.card,
  ) {
    // The padding keeps the scrolling content above the navigation bar and the on-screen keyboard.
    Box(Modifier.navigationBarsPadding().imePadding()) {
      Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
      ) {
        SheetTitle(title, subtitle, colors)
        // The fields get the same guarded save as the button, so a save started from the fields
        // follows the same rule.
        CustomerFormFieldsComponent(form, onFormChange, save, showRegular)
        SheetPrimaryButton(
          text = if (isSaving) "Saving…" else "Save",
          enabled = canSave,
          colors = colors,
          modifier = Modifier.fillMaxWidth(),
          onClick = save,
        )
        // Cancel calls onDismiss directly, the same callback used when the sheet is dismissed, and
        // does not change the form.
        TextButton(onDismiss, Modifier.fillMaxWidth().height(44.dp)) {
          Text("Cancel", color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
      }
    }
  }
}
