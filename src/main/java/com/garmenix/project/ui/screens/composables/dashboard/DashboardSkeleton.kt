/*
 * Draws static rounded blocks in the palette's tile colour, laid out as three equal cards above
 * two full-width panels, with no animation and no content.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraSemanticColors

/** Grey placeholder blocks in the dashboard's shape, shown while its data loads. */
@Composable
fun DashboardSkeleton() {
    // One shared background modifier; each block chains its own size after it, so every block gets
    // the same colour and corner shape.
    val block = Modifier.background(oraSemanticColors().tile, RoundedCornerShape(16.dp))
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Weight 1 splits the row into three equal widths after the two 12dp gaps.
            repeat(3) { Box(block.weight(1f).height(96.dp)) }
        }
        Box(block.fillMaxWidth().height(220.dp))
        Box(block.fillMaxWidth().height(160.dp))
    }
}
