package com.garmenix.project.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberNetworkMonitor(): NetworkMonitor {
    // remember keeps one monitor across recompositions of this call site.
    return remember { NetworkMonitor() }
}
