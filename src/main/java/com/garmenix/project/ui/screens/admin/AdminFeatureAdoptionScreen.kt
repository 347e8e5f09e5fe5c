package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import com.garmenix.project.ui.screens.admin.models.adoptionOverview
import com.garmenix.project.ui.screens.admin.models.unusedFeatureNudge
import org.koin.compose.koinInject

/**
 * Feature adoption screen. Maps the latest admin stats to an [adoptionOverview]; choosing a
 * feature requests an unused-feature nudge and returns to the previous screen. Pops straight
 * back when no stats are loaded.
 */
class AdminFeatureAdoptionScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val intentRouter = koinInject<GrowthConsoleIntentRouter>()
        val repo = koinInject<AdminRepository>()
        val stats by repo.latestStats.collectAsState()

        // Copied to a local because a delegated property cannot be smart-cast after the null
        // check.
        val loaded = stats
        if (loaded == null) {
            // Popping runs in an effect, not during composition; the Unit key keeps it to one
            // launch while this branch stays composed.
            LaunchedEffect(Unit) { navigator.pop() }
            return
        }
        // The current time is read on every recomposition, so the overview tracks the clock.
        val overview = adoptionOverview(loaded, OraClock.now().toEpochMilliseconds())

        FeatureAdoptionContent(
            overview = overview,
            onBack = { navigator.pop() },
            onNudgeFeature = { row ->
                intentRouter.requestNudge(unusedFeatureNudge(row))
                navigator.pop()
            },
        )
    }
}
