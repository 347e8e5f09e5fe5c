package com.garmenix.project.ui.screens.profile.devices

/**
 * Two device tabs, each carrying the label text shown for it.
 */
enum class DevicesTab(
  val label: String,
) {
  MINE("My devices"),
  TEAM("Team devices"),
}
