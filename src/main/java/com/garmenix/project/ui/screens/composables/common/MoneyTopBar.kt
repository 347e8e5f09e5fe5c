/*
 * Builds a Material 3 TopAppBar. Its title slot stacks a bold title over an optional muted
 * subtitle. The shared BackButton serves as the navigation icon, and the caller's actions go at
 * the end.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.garmenix.project.ui.theme.oraSemanticColors

/** Phone top bar of the money screens: back, a title with an optional subtitle, then actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoneyTopBar(
    title: String,
    subtitle: String?,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = oraSemanticColors()
    // The container colour is set to the screen background, so the bar does not use the default
    // top bar surface colour.
    TopAppBar(
        title = {
            Column {
                // Both lines are capped at one line with an ellipsis, so long names never make the
                // bar taller.
                Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A null subtitle leaves the title alone in the column, with no empty second line.
                if (subtitle != null) {
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        },
        navigationIcon = { BackButton(onClick = onBack) },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
    )
}
