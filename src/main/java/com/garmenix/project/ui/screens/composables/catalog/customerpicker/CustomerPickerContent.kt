/*
 * Shows a title, then either the new-customer form or the customer list, depending on whether the
 * state holds a form. The mode sets the wording of both the title and the form's save button, and
 * every user action is passed up through onAction.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerMode
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The customer picker sheet's body: the search list of customers, or the new-customer form
 * while one is being added.
 */
@Composable
fun CustomerPickerContent(
    state: CustomerPickerUiState,
    regularCustomerIds: Set<String>,
    onAction: (CustomerPickerAction) -> Unit,
) {
    val colors = oraSemanticColors()
    // verticalScroll comes before padding in the chain, so the 16 dp padding scrolls together with
    // the content.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = if (state.mode == CustomerPickerMode.START) "Who is this sale for?" else "Change the customer",
            color = colors.text,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Copying state.form into a local val lets Kotlin smart-cast it to non-null inside the if.
        // A property read through another object cannot always be smart-cast.
        val form = state.form
        if (form != null) {
            CustomerPickerNewCustomerSection(
                form = form,
                isSaving = state.isSaving,
                saveLabel = if (state.mode == CustomerPickerMode.START) "Save and start sale" else "Save",
                onAction = onAction,
            )
        } else {
            CustomerPickerListSection(
                state = state,
                regularCustomerIds = regularCustomerIds,
                onAction = onAction,
            )
        }
    }
}
