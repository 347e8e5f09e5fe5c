/*
 * Runs the essential-data startup check for one business and routes the user based on its outcome.
 * The first effect calls WorkspaceStartupCoordinator.ensureEssentialsReady and stores the returned
 * EssentialsResult in local state. The second effect watches that state and leaves for
 * NavigationPage once it reports READY or FAILED_WITH_CACHE. The layout shows a spinner while
 * waiting, or an error with Retry when no cache exists; Retry restarts the cycle by clearing the
 * result.
 */
package com.garmenix.project.ui.screens.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage

import org.koin.compose.koinInject

class BootstrapSyncScreen(
    private val businessId: String
) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val coordinator = koinInject<WorkspaceStartupCoordinator>()
        // Null means no outcome yet, either before the first call or after Retry has cleared it.
        var result by remember { mutableStateOf<EssentialsResult?>(null) }

        // Keyed on result as well, so resetting it to null triggers a new attempt
        LaunchedEffect(businessId, result) {
            // Setting result also restarts this effect, and this guard stops that restart from
            // calling the coordinator again.
            if (result == null) {
                result = coordinator.ensureEssentialsReady(businessId)
            }
        }

        LaunchedEffect(result) {
            // replaceAll swaps out the whole navigation stack, so Back cannot return here; null
            // and FAILED_WITHOUT_CACHE keep the user on this screen.
            when (result) {
                EssentialsResult.READY, EssentialsResult.FAILED_WITH_CACHE -> {
                    navigator.replaceAll(NavigationPage())
                }

                else -> Unit
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // READY and FAILED_WITH_CACHE also draw the spinner here until the navigation effect
            // runs.
            when (result) {
                EssentialsResult.FAILED_WITHOUT_CACHE -> {
                    Text(
                        text = "We couldn't set up your workspace",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Clearing result changes a key of the first effect, which then makes a new
                    // call to the coordinator.
                    Button(
                        onClick = { result = null },
                        modifier = Modifier.padding(top = 20.dp)
                    ) {
                        Text("Retry")
                    }
                }

                else -> {
                    CircularProgressIndicator()
                    Text(
                        text = "Setting up your workspace...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}
