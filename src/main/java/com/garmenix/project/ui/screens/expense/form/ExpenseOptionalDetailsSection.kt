/*
 * Renders a collapsible block of optional expense fields: a toggle row, supplier and description
 * inputs, and a receipt area. Every edit builds a copy of the form state and hands it to onChange,
 * so the caller must store that copy for the change to appear on the next recomposition. Picking
 * and removing a receipt are left to the two callbacks, which are offered only while the form is
 * not editing an existing expense.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.accounts.dashboard.dashedBorder
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.utils.receiptSizeLabel
import com.garmenix.project.ui.screens.movements.TextInput
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ExpenseOptionalDetailsSection(
    form: ExpenseFormState,
    onChange: (ExpenseFormState) -> Unit,
    onPickReceipt: () -> Unit,
    onRemoveReceipt: () -> Unit
) {
    val colors = oraSemanticColors()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The whole 44dp row is the tap target, and each tap flips showOptional on a fresh copy of
        // the form.
        Surface(onClick = { onChange(form.copy(showOptional = !form.showOptional)) }, modifier = Modifier.fillMaxWidth().height(44.dp), color = Color.Transparent) {
            Box(modifier = Modifier.padding(horizontal = 2.dp), contentAlignment = Alignment.CenterStart) {
                Text(if (form.showOptional) "Hide optional details ▴" else "Add supplier, description or receipt ▾", color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // Collapsing only hides these inputs, so supplier and description keep their values in the
        // form state.
        if (form.showOptional) {
            TextInput(form.supplier, { onChange(form.copy(supplier = it)) }, "Supplier, e.g. Kenya Power")
            TextInput(form.description, { onChange(form.copy(description = it)) }, "Description")
            // Freshly picked bytes win over the stored image of the expense being edited
            val receiptBytes = form.receiptBytes ?: form.editing?.image?.takeIf { it.isNotBlank() }
            // A blank stored image string counts as no receipt, so the form falls through to the
            // attach prompt or shows nothing.
            if (receiptBytes != null) {
                // A new pick shows its name, or "Receipt photo", plus a size label, while a stored
                // image shows "Receipt attached"; in edit mode takeIf passes null instead of the
                // pick and remove callbacks.
                ExpenseReceiptAttachedItem(receiptBytes, if (form.receiptBytes != null) form.receiptName ?: "Receipt photo" else "Receipt attached", form.receiptBytes?.let { "${receiptSizeLabel(it.size)} · tap the photo to view" } ?: "Tap the photo to view", onPickReceipt.takeIf { form.editing == null }, onRemoveReceipt.takeIf { form.editing == null })
            } else if (form.editing == null) {
                // When editing an expense that has no image, neither this prompt nor a receipt
                // item appears.
                Surface(onClick = onPickReceipt, modifier = Modifier.fillMaxWidth().height(64.dp).dashedBorder(Color(0xFF94A3B8), 14.dp), shape = RoundedCornerShape(14.dp), color = colors.card) { Box(contentAlignment = Alignment.Center) { Text("Tap to attach a receipt photo", color = colors.onNeutralPill, fontSize = 13.sp, fontWeight = FontWeight.Medium) } }
            }
        }
    }
}
