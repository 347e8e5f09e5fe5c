package com.garmenix.project.ui.screens.storesettings

/**
 * Forwards store-settings actions to the screen model.
 */
private class StoreSettingsActionHandler(
    private val screenModel: StoreSettingsScreenModel,
) : (StoreSettingsAction) -> Unit {
    override fun invoke(action: StoreSettingsAction) {
        // Every action is passed on unchanged.
        screenModel.onAction(action)
    }
}
