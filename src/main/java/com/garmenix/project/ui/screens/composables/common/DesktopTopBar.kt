/*
 * Lays out one header row: a back button, a title block that takes the leftover width, and a row
 * of caller-supplied actions at the right end. Colours come from the semantic theme, so the title
 * and the muted subtitle follow the active palette.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

/** Desktop header of the money screens: back, title and subtitle on the left, actions on the right. */
@Composable
fun DesktopTopBar(
    title: String,
    subtitle: String?,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = oraSemanticColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onClick = onBack)
        // weight(1f) makes the title column absorb all free width, which pushes the actions
        // against the right edge. Weighted children are measured last, so a long title is squeezed
        // before the back button or the actions are.
        Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
            Text(title, color = colors.text, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            // A null subtitle drops the second line entirely instead of leaving an empty text.
            if (subtitle != null) Text(subtitle, color = colors.muted, fontSize = 13.sp)
        }
        // Actions are spaced 8dp apart and centred vertically against the title block. The default
        // empty lambda leaves this row with nothing in it.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = actions,
        )
    }
}
