package com.garmenix.project.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

@Composable
fun rememberNetworkMonitor(): NetworkMonitor {
    // remember keeps one monitor across recompositions of this call site; it stops polling when the
    // call site leaves the composition.
    val monitor = remember { NetworkMonitor() }
    DisposableEffect(monitor) { onDispose { monitor.close() } }
    return monitor
}
