package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Width from which the money screens switch to their desktop layout. */
val moneyDesktopBreakpoint: Dp = 900.dp

/** Shows [wide] when the available width reaches [moneyDesktopBreakpoint], else [compact]. */
@Composable
fun MoneyAdaptiveLayout(
    compact: @Composable () -> Unit,
    wide: @Composable () -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        if (maxWidth >= moneyDesktopBreakpoint) wide() else compact()
    }
}
