package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Place un [MoneyDropdownMenu] sous une [PickerRow]. Un clic sur la ligne ouvre le menu,
 * dont le contenu est fourni par [menu] ; ce dernier reçoit une fonction qui referme le menu.
 */
@Composable
fun PickerDropdownRow(
    label: String,
    value: String,
    colors: OraSemanticColors,
    menu: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit,
) {
    // Plain remember, not saveable: the menu starts closed again after activity recreation.
    var open by remember { mutableStateOf(false) }

    Box {
        PickerRow(label, value, { open = true }, colors)
        MoneyDropdownMenu(
            expanded = open,
            onDismiss = { open = false },
        ) {
            // Items get the same closer as outside dismissal, so choosing one can shut the menu.
            menu { open = false }
        }
    }
}
