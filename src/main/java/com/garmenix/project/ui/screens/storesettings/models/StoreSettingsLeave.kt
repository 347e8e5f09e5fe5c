package com.garmenix.project.ui.screens.storesettings.models

/**
 * The unsaved section(s) the owner is trying to leave and whether the navigation
 * goes to the section list.
 */
data class StoreSettingsLeave(
    val sections: Set<StoreSettingsSection>,
    val toSectionList: Boolean,
)
