package com.garmenix.project.ui.screens.feedback

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

class FeedbackScreen : Screen {
    @Composable
    override fun Content() {
        // Renders nothing
    }
}
