package com.garmenix.project.ui.screens.composables.common.pullhint

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Close icon shown on the hint's dismiss control. */
internal val dismissHintIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Dismiss hint",
        modifier = Modifier.size(16.dp),
    )
}
