/*
 * Holds insight rows per InsightTab, the tab shown first, per-tab subtitles, an optional tier note
 * and empty-state text.
 */
package com.garmenix.project.ui.screens.accounts

data class InsightsUi(
    val rows: Map<InsightTab, List<InsightRowUi>>,
    val defaultTab: InsightTab,
    val subtitles: Map<InsightTab, String>,
    val tierNote: String?,
    val emptyText: String
)
