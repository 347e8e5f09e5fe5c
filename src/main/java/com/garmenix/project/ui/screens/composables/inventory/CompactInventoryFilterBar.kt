/*
 * Draws the inventory toolbar: a padded row on the surface colour holding an animated category
 * dropdown, then optional search, view-toggle and trailing slots, with a faint divider beneath.
 * The caller owns all state; the bar only reads selectedCategoryId, the visibility flags and the
 * slot lambdas, and forwards the clear callback to CompactDropdownFilter. A null optional slot
 * adds nothing, not even its leading spacer. Because categoryVisible defaults to the inverse of
 * searchExpanded, expanding search hides the dropdown unless the caller passes categoryVisible
 * explicitly.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Inventory content-area filter row, followed by a divider.
 *
 * - The category dropdown is shown only while [categoryVisible] is true (hidden by default
 *   when the search is expanded) and animates in and out horizontally.
 * - [searchContent] fills the remaining width when [searchFillsWidth] is true,
 *   otherwise it is capped at 220dp.
 * - [viewToggleContent] and [trailingContent] follow, each preceded by a small spacer.
 */
@Composable
internal fun CompactInventoryFilterBar(
    categoryLabel: String,
    categoryContent: @Composable (onClear: () -> Unit) -> Unit,
    selectedCategoryId: String?,
    onClearCategory: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    searchExpanded: Boolean = false,
    categoryVisible: Boolean = !searchExpanded,
    trailingContent: (@Composable () -> Unit)? = null,
    searchContent: (@Composable () -> Unit)? = null,
    viewToggleContent: (@Composable () -> Unit)? = null,
    searchFillsWidth: Boolean = false,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // With SpaceBetween, leftover width goes into the gaps between children, so a capped
        // search box sits apart from the dropdown; a weighted search box absorbs that space
        // instead.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dropdown and its trailing spacer animate together, so a hidden category leaves
            // no gap before the search box.
            AnimatedVisibility(
                visible = categoryVisible,
                enter = expandHorizontally().plus(fadeIn()),
                exit = shrinkHorizontally().plus(fadeOut()),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // fill = false lets the dropdown shrink to fit the inner row's width but never
                    // stretches it wider than its own content.
                    Box(modifier = Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) {
                        // A null selectedCategoryId means no category is chosen, so the dropdown
                        // is shown neither active nor selected.
                        CompactDropdownFilter(
                            icon = Icons.Default.FilterList,
                            label = categoryLabel,
                            isActive = selectedCategoryId != null,
                            selected = selectedCategoryId != null,
                            onClearActive = onClearCategory,
                            content = categoryContent,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                }
            }

            if (searchContent != null) {
                // weight(1f) measures the search box last, giving it whatever width the dropdown,
                // toggle and trailing content leave over.
                if (searchFillsWidth) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        searchContent()
                    }
                } else {
                    // The width is only capped, so a narrow search field keeps its own size.
                    Box(
                        modifier = Modifier.widthIn(max = 220.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        searchContent()
                    }
                }
            }

            // The spacer sits inside the null check so an absent toggle leaves no 6dp gap.
            if (viewToggleContent != null) {
                Spacer(Modifier.width(6.dp))
                viewToggleContent()
            }

            if (trailingContent != null) {
                Spacer(Modifier.size(8.dp))
                trailingContent()
            }
        }

        // Drawn at 70% opacity of outlineVariant so the line reads lighter than a full outline.
        HorizontalDivider(
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f),
        )
    }
}
