/*
 * Draws a row of equal-width tabs on a rounded track, one per option, and highlights every option
 * equal to selected. Selection is not stored here: a tap only calls onSelect, so the caller must
 * pass the new value back as selected for the highlight to move. Each label is computed once per
 * option and used for both the visible text and the accessibility description.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Equal-width segmented tab strip; each label is kept to a single line and
 * truncated with an ellipsis when it does not fit.
 */
@Composable
fun <T> SegmentedTabStrip(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 44.dp,
    fontSize: TextUnit = 12.sp
) {
    // Theme colors: segmentTrack paints the track, card and accent mark the selected tab, and
    // onNeutralPill colors the other labels.
    val colors = oraSemanticColors()

    // Padding comes after background, so the track shows as a 3dp rim around the tabs. Its 12dp
    // corners enclose the tabs' 10dp corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = colors.segmentTrack,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(3.dp)
    ) {
        // An empty list leaves a bare track. Options are compared with ==, so duplicates equal to
        // selected all light up.
        options.forEach { option ->
            val isSelected = option == selected
            val labelText = label(option)

            // weight(1f) splits the inner width evenly; three options on 300dp get 100dp each.
            Surface(
                onClick = { onSelect(option) },
                modifier = Modifier
                    .weight(1f)
                    .height(height)
                    .semantics {
                        // The this qualifier is needed because the selected parameter shadows the
                        // semantics property.
                        this.selected = isSelected
                        contentDescription = labelText
                        role = Role.Tab
                    },
                shape = RoundedCornerShape(10.dp),
                color = if (isSelected) colors.card else Color.Transparent,
                shadowElevation = if (isSelected) 1.dp else 0.dp
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = labelText,
                        modifier = Modifier.padding(horizontal = 2.dp),
                        color = if (isSelected) colors.accent else colors.onNeutralPill,
                        fontSize = fontSize,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
