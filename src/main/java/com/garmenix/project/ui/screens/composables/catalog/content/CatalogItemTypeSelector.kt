/*
 * Renders the choice between products and services: a dropdown when switching is allowed,
 * otherwise a fixed one-line label.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.garmenix.project.ui.screens.composables.common.DropdownSelect

@Composable
fun CatalogItemTypeSelector(
    showServices: Boolean,
    canSwitch: Boolean = true,
    fallbackText: String = "Select Category Group",
    onShowServicesChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // When canSwitch is false, showServices and onShowServicesChange are ignored and only
    // fallbackText is shown.
    if (canSwitch) {
        // The options are false and true, labelled Products and Services by the lambda, so
        // showServices true gives the shown text Services.
        DropdownSelect(
            if (showServices) "Services" else "Products",
            listOf(false, true),
            showServices,
            { if (it) "Services" else "Products" },
            onShowServicesChange,
            modifier,
            "Show products or services"
        )
    } else {
        // Long fallback text is cut to one line and ends in an ellipsis.
        Text(
            text = fallbackText,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
