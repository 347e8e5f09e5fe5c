package com.garmenix.project.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.DashboardTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** Draws frames on the window's thread, as the window does, until [done]. */
suspend fun ImageComposeScene.renderUntil(done: () -> Boolean) = withTimeout(30_000) {
    while (!withContext(Dispatchers.Main) { render(System.nanoTime()); done() }) delay(50)
}

/** Draws frames for [millis], so that what loads meanwhile shows. */
suspend fun ImageComposeScene.renderFor(millis: Long) {
    val end = System.nanoTime() + millis * 1_000_000
    renderUntil { System.nanoTime() > end }
}

/** The merged node that shows [text] and, given [action], answers it, as a user sees and taps it; the topmost (a dialog) first. */
fun ImageComposeScene.node(text: String, action: SemanticsPropertyKey<*>? = null) = semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
    .lastOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && (action == null || action in node.config) }

suspend fun ImageComposeScene.click(text: String) {
    renderUntil { node(text, SemanticsActions.OnClick) != null }
    withContext(Dispatchers.Main) { node(text, SemanticsActions.OnClick)!!.config[SemanticsActions.OnClick].action!!() }
}

/** Types [value] into the field labelled [label]. */
suspend fun ImageComposeScene.type(label: String, value: String) {
    renderUntil { node(label, SemanticsActions.SetText) != null }
    withContext(Dispatchers.Main) { node(label, SemanticsActions.SetText)!!.config[SemanticsActions.SetText].action!!(AnnotatedString(value)) }
}

/** The main shell as NavigationPage holds it: a tab navigator on the root navigator's screen, opened at [start]. */
class Shell(private val start: Tab = DashboardTab) : Screen {
    lateinit var tabs: TabNavigator

    @Composable
    override fun Content() = TabNavigator(start) { tabs = it; CurrentTab() }
}
