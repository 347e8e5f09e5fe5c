/*
 * Draws a padded row of three fixed grey pills in surfaceVariant, 20 dp tall and spaced 8 dp
 * apart.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Placeholder for the breadcrumb while a flow's categories load: three grey pills. */
@Composable
fun BreadcrumbSkeleton() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The widths are fixed at 56, 88 and 72 dp, so the skeleton never reflects the length of
        // the real breadcrumb. The 10 dp corner radius is half the 20 dp height, which gives each
        // box fully round ends.
        listOf(56, 88, 72).forEach { w ->
            Box(
                Modifier
                    .width(w.dp)
                    .height(20.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)),
            )
        }
    }
}
