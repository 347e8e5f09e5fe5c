/*
 * Centres an indeterminate progress indicator in the full area left after the caller's padding, so
 * the spinner sits in the middle of the screen's content slot while the accounts data loads.
 */
package com.garmenix.project.ui.screens.composables.accounts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A centred spinner while the accounts data loads. */
@Composable
fun AccountsLoadingState(padding: PaddingValues) {
    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
