/*
 * Draws a horizontally scrolling breadcrumb trail: a root "All" chip, then a separator and a chip
 * for the selected flow when there is one, then one chip for each entry of categoryPath. Each chip
 * hands its click to a callback from the caller, so the caller holds the navigation state and
 * decides what each tap does. Which chip looks selected depends only on the inputs, and
 * isLargeScreen only switches the label style between bodyMedium and bodySmall.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain

@Composable
fun BreadcrumbNavigation(
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    onRootClick: () -> Unit,
    onFlowClick: () -> Unit,
    onCategoryClick: (Int) -> Unit,
    isLargeScreen: Boolean
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The root chip is always drawn and is highlighted only while no flow is selected.
            item {
                FilterChip(
                    selected = selectedFlow == null,
                    onClick = onRootClick,
                    label = {
                        Text(
                            "All",
                            style = if (isLargeScreen) {
                                MaterialTheme.typography.bodyMedium
                            } else {
                                MaterialTheme.typography.bodySmall
                            }
                        )
                    },
                    leadingIcon = {
                        Icon(Icons.Default.Home, contentDescription = null)
                    }
                )
            }

            // Inside this branch selectedFlow is smart-cast to non-null, which lets
            // selectedFlow.name be read below without a null check.
            if (selectedFlow != null) {
                // Separator between the root chip and the flow chip
                item {
                    // The chevron has no contentDescription, so accessibility services skip it and
                    // read only the chips.
                    Icon(
                        Icons.Default.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }

                item {
                    // The flow chip is highlighted only when categoryPath is empty, that is, when
                    // the flow itself is the deepest level shown.
                    FilterChip(
                        selected = categoryPath.isEmpty(),
                        onClick = onFlowClick,
                        label = {
                            Text(
                                selectedFlow.name,
                                fontWeight = FontWeight.SemiBold,
                                style = if (isLargeScreen) {
                                    MaterialTheme.typography.bodyMedium
                                } else {
                                    MaterialTheme.typography.bodySmall
                                }
                            )
                        },
                        leadingIcon = {
                            Icon(Icons.Default.Folder, contentDescription = null)
                        }
                    )
                }
            }

            // No key is given, so the lazy row identifies these items by their position in the
            // list.
            items(categoryPath) { category ->
                val index = categoryPath.indexOf(category)
                // Category chips pass selected = false, so none is highlighted, not even the last
                // one in the path.
                FilterChip(
                    selected = false,
                    onClick = { onCategoryClick(index) },
                    label = {
                        Text(
                            category.categoryName,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = if (isLargeScreen) {
                                MaterialTheme.typography.bodyMedium
                            } else {
                                MaterialTheme.typography.bodySmall
                            }
                        )
                    },

                )
            }
        }
    }
}
