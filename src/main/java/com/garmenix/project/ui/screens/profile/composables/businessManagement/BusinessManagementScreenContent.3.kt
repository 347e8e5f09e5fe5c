package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent

// Shows the collapsible search bar while searching, otherwise the title and subtitle.
@Composable
private fun storesScaffoldTitleOrSearch(
    searchingInBar: Boolean,
    barWidth: Dp,
    searchExpanded: MutableState<Boolean>,
    query: MutableState<String>,
    singleStore: BusinessDomain?,
) {
    if (searchingInBar) {
        // While searching, the bar is always expanded and fills the title slot. Its width is the
        // bar width less 32dp, so a 360dp bar gives a 328dp field.
        CollapsibleSearchBarComponent(
            expanded = true,
            onExpandedChange = { x ->
                storesScaffoldOnSearchExpandedChange(
                    searchExpanded,
                    query,
                    x
                )
            },
            query = storesScaffoldQuery(query),
            onQueryChange = { v -> storesScaffoldOnQueryChange(query, v) },
            expandedWidth = barWidth - 32.dp,
            placeholder = "Search store, town or phone",
            accessibilityLabel = "Search stores",
        )
        // Returning here keeps the title column out of the layout while the search bar is shown.
        return
    }
    Column {
        // A non-null singleStore switches both lines to single-store wording.
        Text(
            if (singleStore != null) "Your store" else "Stores",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = if (singleStore != null)
                "Details customers see on receipts, and how they pay you"
            else
                "Every shop on your account, and what each one still needs",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun storesScaffoldNavigation(
    searchingInBar: Boolean,
    navigator: Navigator,
) {
    // No back button is shown while searching, which leaves the navigation slot empty.
    if (searchingInBar) return
    BackButton(onClick = { navigator.pop() })
}

private fun storesScaffoldExpandedChange(
    searchExpanded: MutableState<Boolean>,
    it: Boolean,
) {
    storesScaffoldSetSearchExpanded(searchExpanded, it)
}

private fun storesScaffoldQueryChange(
    query: MutableState<String>,
    it: String,
) {
    storesScaffoldSetQuery(query, it)
}

@Composable
private fun RowScope.storesScaffoldAddButtonContent(canAddBusiness: Boolean) {
    // A lock replaces the plus when no store may be added. The icon has no description because the
    // "Add store" text beside it already names the button.
    Icon(
        if (canAddBusiness) Icons.Default.Add else Icons.Default.Lock,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text("Add store")
}
