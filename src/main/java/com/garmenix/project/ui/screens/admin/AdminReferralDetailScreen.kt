package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.repositories.AdminRepository
import org.koin.compose.koinInject

data class AdminReferralDetailScreen(val businessId: String) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val adminRepository = koinInject<AdminRepository>()
        val stats by adminRepository.getLatestStats().collectAsState()
        val businesses = stats?.businesses ?: emptyList()
        val business = businesses.firstOrNull { it.businessId == businessId }

        // A null stats value becomes an empty list, so the screen also pops when no stats have
        // been emitted yet, not only for an unknown id.
        if (business == null) {
            // Unknown business: leave the screen
            LaunchedEffect(Unit) {
                navigator.pop()
            }
            // Nothing is drawn while the pop is pending.
            return
        }

        ReferralDetailContent(
            business = business,
            allBusinesses = businesses,
            onBack = { navigator.pop() }
        )
    }
}
